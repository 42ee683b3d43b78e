/*
 * ServerArchipelException subtype with no fields of its own; all three constructors pass straight
 * through, and a lone message doubles as the original message.
 */
package obvatia.exceptions;

public class DeadlockException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public DeadlockException(String message) {
		super(message);
	}

	public DeadlockException(String message, String originalMessage) {
		super(message, originalMessage);
	}

	public DeadlockException(String message, String originalMessage, boolean messageLoggedToDb) {
		super(message, originalMessage, messageLoggedToDb);
	}
}
