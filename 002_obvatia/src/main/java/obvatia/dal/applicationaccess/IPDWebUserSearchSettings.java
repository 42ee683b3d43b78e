package obvatia.dal.applicationaccess;


import obvatia.bl.applicationaccess.WebUserSearchSettings;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link WebUserSearchSettings}.
 */
public interface IPDWebUserSearchSettings extends IPersistenceDelegate<WebUserSearchSettings> {

	/**
	 * The search setting of the web user for the property of the page, or null.
	 */
	WebUserSearchSettings getByWebUserIDPageAndProperty(long webUserID, String page, String property) throws ServerArchipelException;
}
