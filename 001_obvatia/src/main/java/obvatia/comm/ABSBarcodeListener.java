/*
 * Both callbacks carry a MultiReadScanEvent, which can say whether the code is valid and whether
 * it is a container tag.
 */
package obvatia.comm;

/** Receives the tags that an RFID reader reports: first reads and repeated reads. */
public interface ABSBarcodeListener {
	void barcodeReceived(MultiReadScanEvent event);

	void barcodeReceivedAgain(MultiReadScanEvent event);
}
