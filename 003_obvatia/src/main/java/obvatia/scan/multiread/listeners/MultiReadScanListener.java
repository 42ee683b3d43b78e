package obvatia.scan.multiread.listeners;

/** Told when a tag was read that the filters accept. */
public interface MultiReadScanListener {
	void multiReadScanPerformed(obvatia.comm.MultiReadScanEvent event);
}
