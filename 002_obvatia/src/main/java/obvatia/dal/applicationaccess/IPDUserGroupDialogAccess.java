package obvatia.dal.applicationaccess;

import java.util.ArrayList;

import obvatia.bl.applicationaccess.UserGroupDialogAccess;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence delegate interface ({@link IPDPOChild}) for class {@link UserGroupDialogAccess}, the
 * children of a user group.
 */
public interface IPDUserGroupDialogAccess extends IPDPOChild<UserGroupDialogAccess> {

	/**
	 * The accesses of the user group; with addMissingDialogs, an access is first created for each
	 * implemented dialog that the group has none for.
	 */
	ArrayList<UserGroupDialogAccess> loadAll(long userGroupId, boolean addMissingDialogs) throws ServerArchipelException;
}
