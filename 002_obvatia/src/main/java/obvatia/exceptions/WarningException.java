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
}
