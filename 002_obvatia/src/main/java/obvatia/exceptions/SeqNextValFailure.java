/*
 * ServerArchipelException subtype with no state of its own; its three constructors forward
 * unchanged, and the one-argument form makes the message the original message too.
 */
package obvatia.exceptions;

public class SeqNextValFailure extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public SeqNextValFailure(String message) {
		super(message);
	}

	public SeqNextValFailure(String message, String originalMessage) {
		super(message, originalMessage);
	}

	public SeqNextValFailure(String message, String originalMessage, boolean messageLoggedToDb) {
		super(message, originalMessage, messageLoggedToDb);
	}
}
