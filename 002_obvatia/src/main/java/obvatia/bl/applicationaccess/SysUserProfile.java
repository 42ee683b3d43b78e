/*
 * Holds one application user's login name, full name, user group, business unit, language id and
 * two permission values as plain fields with getters and setters. toString returns the login name,
 * so lists that render these objects show that name.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

import java.io.Serializable;

/**
 * A system user of the application: the name that logs in, its group and the business unit it works in.
 */
public class SysUserProfile extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String fullName;
	private UserGroup userGroup;
	private BusinessUnit businessUnit;
	/**
	 * An id held as a long rather than a reference, so it reads as 0 when unset.
	 */
	private long languageID;
	/**
	 * An int, so it can hold more than an on or off value; no range is checked here.
	 */
	private int ratificationAuthorization;
	private boolean mayRunDBScripts;

	public SysUserProfile() {
	}

	public SysUserProfile(long id) {
		setID(id);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public UserGroup getUserGroup() {
		return userGroup;
	}

	public void setUserGroup(UserGroup userGroup) {
		this.userGroup = userGroup;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public long getLanguageID() {
		return languageID;
	}

	public void setLanguageID(long languageID) {
		this.languageID = languageID;
	}

	public int getRatificationAuthorization() {
		return ratificationAuthorization;
	}

	public void setRatificationAuthorization(int ratificationAuthorization) {
		this.ratificationAuthorization = ratificationAuthorization;
	}

	public boolean isMayRunDBScripts() {
		return mayRunDBScripts;
	}

	public void setMayRunDBScripts(boolean mayRunDBScripts) {
		this.mayRunDBScripts = mayRunDBScripts;
	}

	/**
	 * Returns null when no name has been set.
	 */
	public String toString() {
		return name;
	}
}
