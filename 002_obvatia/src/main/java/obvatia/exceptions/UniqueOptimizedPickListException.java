/*
 * ServerArchipelException subtype with no state of its own; all three constructors forward
 * unchanged to the superclass, and a message given alone is also stored as the original message.
 */
package obvatia.exceptions;

public class UniqueOptimizedPickListException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public UniqueOptimizedPickListException(String message) {
		super(message);
	}

	public UniqueOptimizedPickListException(String message, String originalMessage) {
		super(message, originalMessage);
	}

	public UniqueOptimizedPickListException(String message, String originalMessage, boolean messageLoggedToDb) {
		super(message, originalMessage, messageLoggedToDb);
	}
}
