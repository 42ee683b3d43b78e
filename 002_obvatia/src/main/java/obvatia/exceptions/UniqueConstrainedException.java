/*
 * ServerArchipelException subtype with no state of its own; its constructors forward unchanged,
 * and given only a message it uses that message as the original message as well.
 */
package obvatia.exceptions;

public class UniqueConstrainedException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public UniqueConstrainedException(String message) {
		super(message);
	}

	public UniqueConstrainedException(String message, String originalMessage) {
		super(message, originalMessage);
	}

	public UniqueConstrainedException(String message, String originalMessage, boolean messageLoggedToDb) {
		super(message, originalMessage, messageLoggedToDb);
	}
}
