/*
 * Checked server exception whose message is an error code, with an extra text kept beside it.
 * getErrorCode reads the code back through getMessage, so code and message are always the same
 * string. The one-argument constructor passes an empty extra text, and the shorter constructors
 * pass a null original message.
 */
package obvatia.exceptions;

/**
 * A web service request refused with an error code (e.g. "ABS001"), which is the exception's message, and an
 * additional text that the answer appends to the code's message.
 */
public class ABSWebServiceException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	private final String aditionalErrorMessage;

	public ABSWebServiceException(String errorCode) {
		this(errorCode, null, "");
	}

	public ABSWebServiceException(String errorCode, String aditionalErrorMessage) {
		this(errorCode, null, aditionalErrorMessage);
	}

	public ABSWebServiceException(String errorCode, String originalMessage, String aditionalErrorMessage) {
		super(errorCode, originalMessage);
		this.aditionalErrorMessage = aditionalErrorMessage;
	}

	public String getErrorCode() {
		return getMessage();
	}

	public String getAditionalErrorMessage() {
		return aditionalErrorMessage;
	}

	/** The error code followed by the additional text, as the answer's message tells it. */
	public String getDetailedErrorMessage() {
		return aditionalErrorMessage == null ? getErrorCode() : getErrorCode() + " " + aditionalErrorMessage;
	}
}
