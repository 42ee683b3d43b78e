/*
 * ServerArchipelException subtype with no fields of its own; the three constructors pass straight
 * through, and a lone message doubles as the original message.
 */
package obvatia.exceptions;

public class TooManyRowsException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public TooManyRowsException(String message) {
		super(message);
	}

	public TooManyRowsException(String message, String originalMessage) {
		super(message, originalMessage);
	}

	public TooManyRowsException(String message, String originalMessage, boolean messageLoggedToDb) {
		super(message, originalMessage, messageLoggedToDb);
	}
}
