package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import java.util.List;

import obvatia.bl.applicationaccess.WebMenuGroup;
import obvatia.bl.customer.WEBUser;
import obvatia.exceptions.ServerArchipelException;

/**
 * The web dialogs a web user may open (table WEBUSERDIALOG), grouped as the web portal's menu.
 */
public interface IPDWebUserDialog {

	/**
	 * The menu of the web user: its dialogs by menu group.
	 */
	ArrayList<WebMenuGroup> getWebMenuDialogs(long webUserID) throws ServerArchipelException;

	/**
	 * Every web dialog by menu group, for development.
	 */
	List<WebMenuGroup> getAllWebDialogsForDevelopemnt() throws ServerArchipelException;

	/**
	 * Removes from the web user's dialogs those that the licence does not grant to the web user's plant.
	 */
	void deleteNotLicensedDialogsForPlant(WEBUser webUser) throws ServerArchipelException;
}
