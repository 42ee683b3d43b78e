/*
 * Every constructor funnels into the three-argument one, which hands the message to Exception and
 * keeps the original message and the logged flag. The flag is false unless it is given. The
 * one-argument form copies the message into the original message, and the no-argument form leaves
 * both null.
 */
package obvatia.exceptions;

/**
 * The server's checked exception: a message for the user, the original (technical) message, and
 * whether it was already written to the database log.
 */
public class ServerArchipelException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String originalMessage;
	private final boolean messageLoggedToDb;

	public ServerArchipelException() {
		this(null, null, false);
	}

	public ServerArchipelException(String message) {
		this(message, message, false);
	}

	public ServerArchipelException(String message, String originalMessage) {
		this(message, originalMessage, false);
	}

	public ServerArchipelException(String message, String originalMessage, boolean messageLoggedToDb) {
		super(message);
		this.originalMessage = originalMessage;
		this.messageLoggedToDb = messageLoggedToDb;
	}

	public String getOriginalMessage() {
		return originalMessage;
	}

	public boolean isMessageLoggedToDb() {
		return messageLoggedToDb;
	}
}
