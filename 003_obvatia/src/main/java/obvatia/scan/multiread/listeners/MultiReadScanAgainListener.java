/*
 * A callback separate from MultiReadScanListener; both carry a MultiReadScanEvent.
 */
package obvatia.scan.multiread.listeners;

import obvatia.comm.MultiReadScanEvent;

/** Told when a tag was read again. */
public interface MultiReadScanAgainListener {
	void multiReadScanPerformedAgain(MultiReadScanEvent event);
}
