/*
 * ServerArchipelException subtype with no fields of its own; the three constructors pass straight
 * through, and a lone message doubles as the original message.
 */
package obvatia.exceptions;

public class ResourceBusyException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public ResourceBusyException(String message) {
		super(message);
	}

	public ResourceBusyException(String message, String originalMessage) {
		super(message, originalMessage);
	}

	public ResourceBusyException(String message, String originalMessage, boolean messageLoggedToDb) {
		super(message, originalMessage, messageLoggedToDb);
	}
}
