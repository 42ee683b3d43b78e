/*
 * Built once with all six mail values and read only through getters; with no setters, its values
 * cannot be changed through its methods after construction.
 */
package obvatia.bl.applicationaccess;

import java.io.Serializable;

import obvatia.mail.MailSender;

/** The mail settings that ABSEmailUtil.emailSettingValidations finds for a session and user: server, account, recipient. */
public class DTOEmail implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Serializing a DTOEmail works only when mailSender is null or of a serializable class,
	 * because the field is not transient.
	 */
	private MailSender mailSender;
	private String smtpServerName;
	private int mailPort;
	private String mailUserName;
	private String mailUserPass;
	private String mailTo;

	public DTOEmail(MailSender mailSender, String smtpServerName, int mailPort, String mailUserName, String mailUserPass, String mailTo) {
		this.mailSender = mailSender;
		this.smtpServerName = smtpServerName;
		this.mailPort = mailPort;
		this.mailUserName = mailUserName;
		this.mailUserPass = mailUserPass;
		this.mailTo = mailTo;
	}

	public MailSender getMailSender() {
		return mailSender;
	}

	public String getSmtpServerName() {
		return smtpServerName;
	}

	public int getMailPort() {
		return mailPort;
	}

	public String getMailUserName() {
		return mailUserName;
	}

	public String getMailUserPass() {
		return mailUserPass;
	}

	public String getMailTo() {
		return mailTo;
	}
}
