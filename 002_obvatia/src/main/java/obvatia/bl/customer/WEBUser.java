package obvatia.bl.customer;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class WEBUser extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object convertedPassword;
	private ArrayList emailAddress;
	private String loginName;
	private Object passwordEncryption;
	private Plant plant;

	public WEBUser(long p0) {
		super(p0);
	}

	public WEBUser() {
	}

	public Object getConvertedPassword() {
		return convertedPassword;
	}

	public ArrayList getEmailAddress() {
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

	public int validateEmail(String p0, String p1) {
		throw new UnsupportedOperationException("WEBUser.validateEmail");
	}

	public int validatePassword(String p0, String p1, int p2, int p3, String p4, boolean p5) {
		throw new UnsupportedOperationException("WEBUser.validatePassword");
	}

}
