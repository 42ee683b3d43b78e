package obvatia.bl.customer;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class WEBUser extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object convertedPassword;
	private String emailAddress;
	private String loginName;
	private Object passwordEncryption;
	private Plant plant;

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

	public int validateEmail(String oldEmail, String newEmail) {
		throw new UnsupportedOperationException("WEBUser.validateEmail");
	}

	public int validatePassword(String oldPassword, String newPassword, int settingPasswordComplexity, int settingMinPasswordLength, String loginName, boolean isWearer) {
		throw new UnsupportedOperationException("WEBUser.validatePassword");
	}

}
