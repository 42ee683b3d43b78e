package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import java.util.List;

import obvatia.bl.applicationaccess.WebMenuGroup;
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
}
