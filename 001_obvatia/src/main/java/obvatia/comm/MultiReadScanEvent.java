/*
 * Only the barcode is fixed. Validity starts true, the message starts null and the container flag
 * starts false, and each of these changes only through its setter after the event is built.
 */
package obvatia.comm;

/**
 * One code read during multi-read scanning. The scanning filters mark it invalid, with the reason
 * in its message, or as a container's tag.
 */
public class MultiReadScanEvent {
	private final String barcode;
	/**
	 * A new event counts as valid until something calls setValid(false).
	 */
	private boolean valid = true;
	private String message;
	private boolean containerTag;

	public MultiReadScanEvent(String barcode) {
		this.barcode = barcode;
	}

	public String getBarcode() {
		return barcode;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isContainerTag() {
		return containerTag;
	}

	public void setContainerTag(boolean containerTag) {
		this.containerTag = containerTag;
	}
}
