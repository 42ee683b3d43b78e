/*
 * ServerArchipelException subtype with no state of its own; all three constructors forward
 * unchanged to the superclass, and a message given alone is also stored as the original message.
 */
package obvatia.exceptions;

public class NestedTransactionProcessException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public NestedTransactionProcessException(String message) {
		super(message);
	}

	public NestedTransactionProcessException(String message, String originalMessage) {
		super(message, originalMessage);
	}

	public NestedTransactionProcessException(String message, String originalMessage, boolean messageLoggedToDb) {
		super(message, originalMessage, messageLoggedToDb);
	}
}
