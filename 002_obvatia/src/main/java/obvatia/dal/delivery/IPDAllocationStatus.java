/*
 * Persistence delegate for AllocationStatus that adds one lookup: a long found from a date, a
 * replenishment schedule and a consumption point.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.AllocationStatus;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

public interface IPDAllocationStatus extends IPersistenceDelegate<AllocationStatus> {

	long getAllocationStatusForConsumptionPoint(Date date, long replenishmentScheduleID, long consumptionPointID) throws ServerArchipelException;
}
