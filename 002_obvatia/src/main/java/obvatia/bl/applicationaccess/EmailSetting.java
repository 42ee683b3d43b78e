/*
 * Persistent mail template whose addresses and texts are stored as given; only the body is
 * processed, by filling in a password.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

/**
 * An e-mail template: sender, receivers, subject and body.
 */
public class EmailSetting extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fromAccount;
	private String toAccount;
	private String toCC;
	private String toBCC;
	private String subject;
	private String body;

	public EmailSetting() {
	}

	public EmailSetting(long id) {
		setID(id);
	}

	public String getFromAccount() {
		return fromAccount;
	}

	public void setFromAccount(String fromAccount) {
		this.fromAccount = fromAccount;
	}

	public String getToAccount() {
		return toAccount;
	}

	public void setToAccount(String toAccount) {
		this.toAccount = toAccount;
	}

	public String getToCC() {
		return toCC;
	}

	public void setToCC(String toCC) {
		this.toCC = toCC;
	}

	public String getToBCC() {
		return toBCC;
	}

	public void setToBCC(String toBCC) {
		this.toBCC = toBCC;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * The body with the password put in place of its placeholder {0}.
	 */
	public String getBodyForPassword(String password) {
		// Every literal "{0}" is replaced, not treated as a pattern. A null body gives null, and
		// the password must not be null, because String.replace rejects a null replacement. "Your
		// password: {0}" with "k7" becomes "Your password: k7".
		return body == null ? null : body.replace("{0}", password);
	}
}
