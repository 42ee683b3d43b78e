/*
 * MailSender throws it for a mail without recipients and wraps every messaging or file error in
 * it.
 */
package obvatia.mail;

import obvatia.exceptions.ServerArchipelException;

/**
 * A mail could not be sent: the mail server refused it or could not be reached.
 */
public class SendEmailException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public SendEmailException(String message, String originalMessage) {
		super(message, originalMessage);
	}
}
