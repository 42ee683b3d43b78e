/*
 * ServerArchipelException subtype with no fields of its own; the three constructors pass straight
 * through, and a lone message doubles as the original message.
 */
package obvatia.exceptions;

public class InvalidNumberException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public InvalidNumberException(String message) {
		super(message);
	}

	public InvalidNumberException(String message, String originalMessage) {
		super(message, originalMessage);
	}

	public InvalidNumberException(String message, String originalMessage, boolean messageLoggedToDb) {
		super(message, originalMessage, messageLoggedToDb);
	}
}
