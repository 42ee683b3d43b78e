package obvatia.dal.applicationaccess.webX;

import java.util.HashMap;

import obvatia.bl.applicationaccess.webX.SystemUserPreference;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link SystemUserPreference}.
 */
public interface IPDSystemUserPreference extends IPersistenceDelegate<SystemUserPreference> {

	/**
	 * The preferences of the system user, by key.
	 */
	HashMap<String, SystemUserPreference> getSystemUserPreferences(long sysUserID) throws ServerArchipelException;
}
