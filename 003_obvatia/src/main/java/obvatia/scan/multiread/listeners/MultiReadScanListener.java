/*
 * Each callback carries the MultiReadScanEvent of one read; the ScanningFilter chain decides what
 * counts.
 */
package obvatia.scan.multiread.listeners;

import obvatia.comm.MultiReadScanEvent;

/** Told when a tag was read that the filters accept. */
public interface MultiReadScanListener {
	void multiReadScanPerformed(MultiReadScanEvent event);
}
