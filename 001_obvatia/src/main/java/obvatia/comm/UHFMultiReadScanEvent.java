/*
 * Adds one settable field to MultiReadScanEvent. It stays null until setUhfReaderConfiguration is
 * called, so code reading the event has to allow for null.
 */
package obvatia.comm;

import obvatia.bl.uhf.UhfReaderConfiguration;

/** A tag read by a UHF reader, with the reader configuration it was read under. */
public class UHFMultiReadScanEvent extends MultiReadScanEvent {
	private UhfReaderConfiguration uhfReaderConfiguration;

	public UHFMultiReadScanEvent(String barcode) {
		super(barcode);
	}

	public UhfReaderConfiguration getUhfReaderConfiguration() {
		return uhfReaderConfiguration;
	}

	public void setUhfReaderConfiguration(UhfReaderConfiguration uhfReaderConfiguration) {
		this.uhfReaderConfiguration = uhfReaderConfiguration;
	}
}
