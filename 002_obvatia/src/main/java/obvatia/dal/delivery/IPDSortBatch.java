/*
 * Persistence delegate for SortBatch plus runSortBatchPreparation, a process for one plant id with
 * no result.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.SortBatch;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSortBatch extends IPersistenceDelegate<SortBatch> {

	void runSortBatchPreparation(long plantID) throws ServerArchipelException;
}
