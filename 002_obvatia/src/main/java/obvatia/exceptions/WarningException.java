/*
 * Checked warning exception whose three forwarding constructors match the other subtypes. A fourth
 * constructor, taking a message and an int, also stores a reason, and in that form the message
 * serves as the original message too.
 */
package obvatia.exceptions;

public class WarningException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public WarningException(String message) {
		super(message);
	}

	public WarningException(String message, String originalMessage) {
		super(message, originalMessage);
	}

	public WarningException(String message, String originalMessage, boolean messageLoggedToDb) {
		super(message, originalMessage, messageLoggedToDb);
	}

	/** Why the warning was given, as the thrower numbers its reasons (0 when it gives none). */
	private int reasonForWarning;

	public WarningException(String message, int reasonForWarning) {
		super(message);
		this.reasonForWarning = reasonForWarning;
	}

	public int getReasonForWarning() {
		return reasonForWarning;
	}
}
