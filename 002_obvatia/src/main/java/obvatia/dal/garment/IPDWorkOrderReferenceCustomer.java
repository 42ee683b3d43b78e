/*
 * Declares the persistence contract for WorkOrderReferenceCustomer rows: the generic delegate plus
 * one call that sets an expected completion date.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WorkOrderReferenceCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

public interface IPDWorkOrderReferenceCustomer extends IPersistenceDelegate<WorkOrderReferenceCustomer> {

	void updateExpectedCompleteDateForReference(Date date, long workOrderReferenceNumberID, long iD) throws ServerArchipelException;
}
