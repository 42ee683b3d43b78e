/*
 * ServerArchipelException subtype with no state of its own; its constructors forward unchanged,
 * and given only a message it uses that message as the original message as well.
 */
package obvatia.exceptions;

public class ExhaustedResultSetException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public ExhaustedResultSetException(String message) {
		super(message);
	}

	public ExhaustedResultSetException(String message, String originalMessage) {
		super(message, originalMessage);
	}

	public ExhaustedResultSetException(String message, String originalMessage, boolean messageLoggedToDb) {
		super(message, originalMessage, messageLoggedToDb);
	}
}
