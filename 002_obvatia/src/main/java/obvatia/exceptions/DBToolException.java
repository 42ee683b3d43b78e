/*
 * ServerArchipelException subtype with no state of its own: its three constructors forward
 * unchanged, and the one-argument form makes the message the original message too.
 */
package obvatia.exceptions;

public class DBToolException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public DBToolException(String message) {
		super(message);
	}

	public DBToolException(String message, String originalMessage) {
		super(message, originalMessage);
	}

	public DBToolException(String message, String originalMessage, boolean messageLoggedToDb) {
		super(message, originalMessage, messageLoggedToDb);
	}
}
