/*
 * ServerArchipelException subtype with no fields of its own; the three constructors pass straight
 * through, and a lone message doubles as the original message.
 */
package obvatia.exceptions;

public class ZeroDivideException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public ZeroDivideException(String message) {
		super(message);
	}

	public ZeroDivideException(String message, String originalMessage) {
		super(message, originalMessage);
	}

	public ZeroDivideException(String message, String originalMessage, boolean messageLoggedToDb) {
		super(message, originalMessage, messageLoggedToDb);
	}
}
