package obvatia.dal.x;


import obvatia.bl.applicationaccess.webX.SystemUserWebGridSettings;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link SystemUserWebGridSettings}.
 */
public interface IPDSystemUserWebGridSettings extends IPersistenceDelegate<SystemUserWebGridSettings> {

	/**
	 * The settings of the system user for the component, or null.
	 */
	SystemUserWebGridSettings findGridSettingsBySystemUserAndPage(long sysUserID, String component) throws ServerArchipelException;
}
