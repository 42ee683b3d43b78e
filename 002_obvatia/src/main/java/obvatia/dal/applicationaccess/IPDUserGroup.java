/*
 * Declares the user group persistence operations, adding a lookup by plant.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;

import obvatia.bl.applicationaccess.UserGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link UserGroup}.
 */
public interface IPDUserGroup extends IPersistenceDelegate<UserGroup> {

	/**
	 * Takes the plant's id and returns its groups in a typed list.
	 */
	ArrayList<UserGroup> getUserGroupsForPlant(long plantID) throws ServerArchipelException;
}
