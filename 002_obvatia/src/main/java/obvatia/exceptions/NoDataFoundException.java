/*
 * ServerArchipelException subtype with no fields of its own; the three constructors pass straight
 * through, and a lone message doubles as the original message.
 */
package obvatia.exceptions;

public class NoDataFoundException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public NoDataFoundException(String message) {
		super(message);
	}

	public NoDataFoundException(String message, String originalMessage) {
		super(message, originalMessage);
	}

	public NoDataFoundException(String message, String originalMessage, boolean messageLoggedToDb) {
		super(message, originalMessage, messageLoggedToDb);
	}
}
