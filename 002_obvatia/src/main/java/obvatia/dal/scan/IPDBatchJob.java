/*
 * Declares batch job persistence with a first-free-job lookup per plant department and
 * workstation; an int workstation ID selects the int overload.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.BatchJob;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDBatchJob extends IPersistenceDelegate<BatchJob> {

	BatchJob getFirstFreeBatchJob(long plantDepartmentID, int workstationID) throws ServerArchipelException;

	BatchJob getFirstFreeBatchJob(long plantDepartmentID, long workstationID) throws ServerArchipelException;
}
