package obvatia.exceptions;

/**
 * A web service request refused with an error code (e.g. "ABS001") and a message.
 */
public class ABSWebServiceException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	private final String errorCode;

	public ABSWebServiceException(String errorCode, String message) {
		this(errorCode, null, message);
	}

	public ABSWebServiceException(String errorCode, String originalMessage, String message) {
		super(message, originalMessage);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
