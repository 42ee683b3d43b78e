package obvatia.mail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Sends a plain text mail through an SMTP server (smtpServer:mailPort), logging in with AUTH LOGIN when a
 * user name is set. Plain SMTP only: no TLS.
 */
public class MailSender {

	private static final Logger log = Logger.getLogger(MailSender.class);

	private String smtpServer;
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
		List<String> recipients = new ArrayList<String>();
		addAll(recipients, to);
		addAll(recipients, cc);
		addAll(recipients, bcc);
		if (recipients.isEmpty()) {
			throw new SendEmailException("No recipient", subject);
		}
		try (Socket socket = new Socket(smtpServer, mailPort)) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			expect(in, 220);
			command(out, in, "EHLO " + InetAddress.getLocalHost().getHostName(), 250);
			if (userName != null && !userName.isEmpty()) {
				command(out, in, "AUTH LOGIN", 334);
				command(out, in, base64(userName), 334);
				command(out, in, base64(password != null ? password : ""), 235);
			}
			command(out, in, "MAIL FROM:<" + from + ">", 250);
			for (String r : recipients) {
				command(out, in, "RCPT TO:<" + r + ">", 250);
			}
			command(out, in, "DATA", 354);
			StringBuilder data = new StringBuilder();
			data.append("Date: ").append(new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH).format(new Date())).append("\r\n");
			data.append("From: ").append(from).append("\r\n");
			data.append("To: ").append(join(to)).append("\r\n");
			if (cc != null && cc.length > 0) {
				data.append("Cc: ").append(join(cc)).append("\r\n");
			}
			data.append("Subject: =?UTF-8?B?").append(base64(subject != null ? subject : "")).append("?=\r\n");
			data.append("MIME-Version: 1.0\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Transfer-Encoding: 8bit\r\n\r\n");
			for (String line : (body != null ? body : "").split("\r?\n", -1)) {
				data.append(line.startsWith(".") ? "." + line : line).append("\r\n");
			}
			data.append(".");
			command(out, in, data.toString(), 250);
			command(out, in, "QUIT", 221);
		} catch (IOException e) {
			throw new SendEmailException("Cannot send the mail to " + recipients + " through " + smtpServer + ":" + mailPort, e.toString());
		}
	}

	private void command(Writer out, BufferedReader in, String line, int expected) throws IOException, SendEmailException {
		if (debug) {
			log.debug("C: " + (line.startsWith("AUTH") || expected == 334 || expected == 235 ? line.split(" ")[0] : line));
		}
		out.write(line + "\r\n");
		out.flush();
		expect(in, expected);
	}

	/** Reads the server's reply (all its lines); SendEmailException when its code is not the expected one. */
	private void expect(BufferedReader in, int expected) throws IOException, SendEmailException {
		String line;
		do {
			line = in.readLine();
			if (line == null) {
				throw new IOException("The mail server closed the connection");
			}
			if (debug) {
				log.debug("S: " + line);
			}
		} while (line.length() > 3 && line.charAt(3) == '-');
		if (!line.startsWith(String.valueOf(expected))) {
			throw new SendEmailException("The mail server refused: " + line, line);
		}
	}

	private static void addAll(List<String> list, String[] addresses) {
		if (addresses != null) {
			for (String a : addresses) {
				if (a != null && !a.trim().isEmpty()) {
					list.add(a.trim());
				}
			}
		}
	}

	private static String join(String[] addresses) {
		List<String> list = new ArrayList<String>();
		addAll(list, addresses);
		return String.join(", ", list);
	}

	private static String base64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}
}
