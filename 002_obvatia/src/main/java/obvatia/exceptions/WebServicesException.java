/*
 * Checked server exception whose error code is its message and its original message too, and is
 * also kept in its own field.
 */
package obvatia.exceptions;

/**
 * A web service failure identified by its error code.
 */
public class WebServicesException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	private final String errorCode;

	public WebServicesException(String errorCode) {
		super(errorCode);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
