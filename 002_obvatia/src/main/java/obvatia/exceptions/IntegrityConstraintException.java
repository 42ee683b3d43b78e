/*
 * ServerArchipelException subtype with no state of its own; its constructors forward unchanged,
 * and given only a message it uses that message as the original message as well.
 */
package obvatia.exceptions;

public class IntegrityConstraintException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public IntegrityConstraintException(String message) {
		super(message);
	}

	public IntegrityConstraintException(String message, String originalMessage) {
		super(message, originalMessage);
	}

	public IntegrityConstraintException(String message, String originalMessage, boolean messageLoggedToDb) {
		super(message, originalMessage, messageLoggedToDb);
	}
}
