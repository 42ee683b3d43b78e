/*
 * ServerArchipelException subtype with no state of its own; all three constructors forward
 * unchanged to the superclass, and when only a message is given it is stored as the original
 * message as well.
 */
package obvatia.exceptions;

public class TooManySqitemincirculationLinesToProcessException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public TooManySqitemincirculationLinesToProcessException(String message) {
		super(message);
	}

	public TooManySqitemincirculationLinesToProcessException(String message, String originalMessage) {
		super(message, originalMessage);
	}

	public TooManySqitemincirculationLinesToProcessException(String message, String originalMessage, boolean messageLoggedToDb) {
		super(message, originalMessage, messageLoggedToDb);
	}
}
