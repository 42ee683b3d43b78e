/*
 * One check: whether a record pairs the given business unit with the given user group.
 */
package obvatia.dal.plant;

import obvatia.exceptions.ServerArchipelException;

/** The business units that a user group may work in. */
public interface IPDBusinessUnitPerUserGroup {

	boolean isExistingRecord(long businessUnitID, long userGroupID) throws ServerArchipelException;
}
