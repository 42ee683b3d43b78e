/*
 * A web user's login name, e-mail address, plant, language and password data. Two checks turn a
 * proposed new e-mail address or password into a numeric result code, where 0 means accepted.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class WEBUser extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The password fields are typed Object and are stored and returned as given, with no
	 * conversion here.
	 */
	private Object convertedPassword;
	private String emailAddress;
	private String loginName;
	private Object passwordEncryption;
	private Plant plant;
	private Language language;

	public WEBUser(long webUserID) {
		super(webUserID);
	}

	public WEBUser() {
	}

	public Object getConvertedPassword() {
		return convertedPassword;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public String getLoginName() {
		return loginName;
	}

	public Object getPasswordEncryption() {
		return passwordEncryption;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	/** The new e-mail address is valid: 0; empty or without a domain: 2; the same as the old one: 3. */
	public int validateEmail(String oldEmail, String newEmail) {
		// The emptiness test uses the trimmed text, but the '@' tests use the untrimmed text. For
		// example, "a@" has '@' as its last character and "@x" has it first, so both give 2.
		if (newEmail == null || newEmail.trim().length() == 0 || newEmail.indexOf('@') < 1 || newEmail.indexOf('@') == newEmail.length() - 1) {
			return 2;
		}
		if (newEmail.trim().equalsIgnoreCase(oldEmail == null ? "" : oldEmail.trim())) {
			return 3;
		}
		return 0;
	}

	/**
	 * The new password is valid: 0; empty: 2; shorter than the minimal length (where the setting gives one): 3;
	 * with a complexity required (above 0), without both letters and digits: 4; holding the login name: 5;
	 * the same as the old password: 6. A wearer's password is checked as a web user's.
	 */
	public int validatePassword(String oldPassword, String newPassword, int settingPasswordComplexity, int settingMinPasswordLength, String loginName, boolean isWearer) {
		// The rules run in a fixed order and the first one that fails decides the code. For
		// example, "abc" with a minimum of 8 gives 3, even though it also has no digit.
		if (newPassword == null || newPassword.length() == 0) {
			return 2;
		}
		if (settingMinPasswordLength > 0 && newPassword.length() < settingMinPasswordLength) {
			return 3;
		}
		// Any positive complexity setting demands the same thing: at least one ASCII letter and
		// one digit. "password" gives 4, while "passw0rd" passes this rule.
		if (settingPasswordComplexity > 0 && !(newPassword.matches(".*[A-Za-z].*") && newPassword.matches(".*[0-9].*"))) {
			return 4;
		}
		// The login name is matched anywhere in the password, without case. For example, login
		// "admin" with password "xAdmin12" gives 5.
		if (loginName != null && loginName.length() > 0 && newPassword.toLowerCase().contains(loginName.toLowerCase())) {
			return 5;
		}
		// This comparison is case-sensitive and uses the untrimmed text. A null old password never
		// matches.
		if (newPassword.equals(oldPassword)) {
			return 6;
		}
		return 0;
	}

	public void setConvertedPassword(Object convertedPassword) {
		this.convertedPassword = convertedPassword;
	}

	public void setPasswordEncryption(Object passwordEncryption) {
		this.passwordEncryption = passwordEncryption;
	}

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

}
