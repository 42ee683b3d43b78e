package obvatia.dal.applicationaccess;


import obvatia.bl.applicationaccess.WebUserGridSettings;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link WebUserGridSettings}.
 */
public interface IPDWebUserGridSettings extends IPersistenceDelegate<WebUserGridSettings> {

	/**
	 * The settings of the web user for the page, or null.
	 */
	WebUserGridSettings getByWebUserIDAndPage(long webUserID, String page) throws ServerArchipelException;
}
