/*
 * An immutable value passed from the ID code field to its listeners; JIDCodeField checks
 * errorMessage for null before showing it.
 */
package obvatia.scan;

/** An ID code scanned or typed, whether it passed the checks, and if not why. */
public class ScanEvent {
	private final String IDCode;
	private final boolean scanOk;
	private final String errorMessage;

	public ScanEvent(String IDCode, boolean scanOk, String errorMessage) {
		this.IDCode = IDCode;
		this.scanOk = scanOk;
		this.errorMessage = errorMessage;
	}

	public String getIDCode() {
		return IDCode;
	}

	public boolean isScanOk() {
		return scanOk;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
