/*
 * ServerArchipelException subtype that adds an int error code; its only constructor needs the
 * code, message, original message and the logged-to-database flag together.
 */
package obvatia.exceptions;

/**
 * Carries the database error code that it was raised for.
 */
public class DbLoginException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public DbLoginException(int errorCode, String message, String originalMessage, boolean messageLoggedToDb) {
		super(message, originalMessage, messageLoggedToDb);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
