/*
 * The wrapping filters here pass a null event through and only ever turn a valid event invalid,
 * never back.
 */
package obvatia.scan.multiread.tagfilters;

import obvatia.comm.MultiReadScanEvent;

/**
 * Decides whether a read code counts: returns the event (or a new one with the code rewritten),
 * marked invalid with its reason when it does not. Filters are chained, the inner one first.
 */
public interface ScanningFilter {
	MultiReadScanEvent getValidEvent(MultiReadScanEvent event);
}
