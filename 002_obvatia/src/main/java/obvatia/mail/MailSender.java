/*
 * Settings arrive through setters and each send reads them afresh. The shorter sendEmail forms
 * fill in nulls and fall through to the full one. That one builds a new javax.mail Session and a
 * MimeMessage (plain text, or multipart with files), opens an SMTP transport, sends, and closes
 * it. Every messaging or file error leaves as SendEmailException.
 */
package obvatia.mail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

/**
 * Sends a plain text mail through the SMTP server of the settings (smtpServer:mailPort), with javax.mail;
 * it logs in when a user name is set.
 */
public class MailSender {

	private static final Logger log = Logger.getLogger(MailSender.class);

	private String smtpServer;
	/**
	 * 25 unless setMailPort changes it; smtpServer has no default.
	 */
	private int mailPort = 25;
	private String userName;
	private String password;
	private boolean debug;

	public void setSmtpServer(String smtpServer) {
		this.smtpServer = smtpServer;
	}

	public void setMailPort(int mailPort) {
		this.mailPort = mailPort;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** Whether the dialogue with the mail server is logged. */
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void sendEmail(String to, String from, String subject, String body) throws SendEmailException {
		sendEmail(new String[] { to }, null, null, from, subject, body);
	}

	public void sendEmail(String[] to, String[] cc, String[] bcc, String from, String subject, String body) throws SendEmailException {
		sendEmail(to, cc, bcc, from, subject, body, null);
	}

	/** As the mail without attachments, with the files of the paths attached (none when null). */
	public void sendEmail(String[] to, String[] cc, String[] bcc, String from, String subject, String body, String[] attachments)
			throws SendEmailException {
		Properties props = new Properties();
		props.put("mail.smtp.host", smtpServer);
		props.put("mail.smtp.port", String.valueOf(mailPort));
		// A user name alone switches on SMTP login. An empty name counts as none, and the password
		// is then ignored.
		boolean auth = userName != null && !userName.isEmpty();
		props.put("mail.smtp.auth", String.valueOf(auth));
		// getInstance gives a new session on each send, so settings changed between calls take
		// effect.
		Session session = Session.getInstance(props);
		session.setDebug(debug);
		try {
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(from));
			// addresses returns null for an empty list, which javax.mail takes as removing that
			// header.
			message.setRecipients(Message.RecipientType.TO, addresses(to));
			message.setRecipients(Message.RecipientType.CC, addresses(cc));
			message.setRecipients(Message.RecipientType.BCC, addresses(bcc));
			message.setSubject(subject, "UTF-8");
			// Without attachments the body is the whole message. Otherwise the body becomes the
			// first part, followed by one part per file in the given order.
			if (attachments == null || attachments.length == 0) {
				message.setText(body != null ? body : "", "UTF-8");
			} else {
				MimeMultipart multipart = new MimeMultipart();
				MimeBodyPart text = new MimeBodyPart();
				text.setText(body != null ? body : "", "UTF-8");
				multipart.addBodyPart(text);
				for (String attachment : attachments) {
					MimeBodyPart file = new MimeBodyPart();
					// The file is read from its path; a missing or unreadable file raises
					// IOException, which is wrapped below.
					file.attachFile(attachment);
					multipart.addBodyPart(file);
				}
				message.setContent(multipart);
			}
			message.setSentDate(new Date());
			// Checked after all three lists are set, so a mail whose addresses are all blank or
			// null fails here, before any connection.
			if (message.getAllRecipients() == null) {
				throw new SendEmailException("No recipient", subject);
			}
			// Unlike Transport.send, sendMessage does not call saveChanges, so headers such as
			// Message-ID and Content-Type must be set here.
			message.saveChanges();
			Transport transport = session.getTransport("smtp");
			// Host and port are passed explicitly; without login, a null user and password connect
			// without authentication.
			transport.connect(smtpServer, mailPort, auth ? userName : null, auth && password != null ? password : null);
			try {
				transport.sendMessage(message, message.getAllRecipients());
			} finally {
				// Closed in finally, so a failed send does not leave the connection open.
				transport.close();
			}
			log.debug("Mail '" + subject + "' sent through " + smtpServer + ":" + mailPort);
		} catch (MessagingException | IOException e) {
			// e.toString keeps the exception's class name beside its message.
			throw new SendEmailException("Cannot send the mail '" + subject + "' through " + smtpServer + ":" + mailPort, e.toString());
		}
	}

	private static InternetAddress[] addresses(String[] addresses) throws AddressException {
		List<InternetAddress> list = new ArrayList<InternetAddress>();
		if (addresses != null) {
			for (String a : addresses) {
				// Entries are trimmed and blank or null ones skipped. Example: {' x ', '', null}
				// gives a single address built from 'x'. A malformed entry throws
				// AddressException.
				if (a != null && !a.trim().isEmpty()) {
					list.add(new InternetAddress(a.trim()));
				}
			}
		}
		return list.isEmpty() ? null : list.toArray(new InternetAddress[list.size()]);
	}
}
