/*
 * Persistence for truck safety checks, adding a store of one check for the given truck ID.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.SafetyCheckPerTruck;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSafetyCheckPerTruck extends IPersistenceDelegate<SafetyCheckPerTruck> {

	void storeSafetyCheckPerTruck(long truckID, SafetyCheckPerTruck safetyCheckPerTruck) throws ServerArchipelException;

}
