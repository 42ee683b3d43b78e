package obvatia.dal.plant;

import obvatia.bl.plant.BusinessUnitActivities;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link BusinessUnitActivities}.
 */
public interface IPDBusinessUnitActivities extends IPersistenceDelegate<BusinessUnitActivities> {

	/**
	 * The entry of the activity for the business unit, or null.
	 */
	BusinessUnitActivities loadBUA(long activityID, long businessUnitID) throws ServerArchipelException;
}
