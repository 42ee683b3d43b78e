package obvatia.scan.multiread.listeners;

/** Told when a tag was read again. */
public interface MultiReadScanAgainListener {
	void multiReadScanPerformedAgain(obvatia.comm.MultiReadScanEvent event);
}
