package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Language;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link SysUserProfile}.
 */
public interface IPDSysUserProfile extends IPersistenceDelegate<SysUserProfile> {

	/**
	 * The system user with the given name (case does not matter).
	 * @throws InvalidSysUserException when no system user has that name
	 */
	SysUserProfile findSysUser(String name) throws ServerArchipelException;

	/**
	 * Whether the password is the one stored for the system user.
	 */
	boolean isPasswordValid(long sysUserID, String password) throws ServerArchipelException;

	/**
	 * The system user linked to an employee, or null; with checkMobileDevice only a user that may
	 * log in on a mobile device.
	 */
	SysUserProfile getSystemUserByEmployee(long employeeID, boolean checkMobileDevice) throws ServerArchipelException;

	/**
	 * The language of the system user with the given name, with its code.
	 */
	Language getLanguageFromSystemUser(String name) throws ServerArchipelException;

	/**
	 * Sets the language (by its code) of the current session's system user.
	 */
	void updateLanguageFromSystemUser(String languageCode) throws ServerArchipelException;
}
