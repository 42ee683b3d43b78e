/*
 * Persistence delegate for AllocationTransaction with one typed list query, taking a date,
 * toDistribPointID, productID, sizeID and fmID.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.AllocationTransaction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDAllocationTransaction extends IPersistenceDelegate<AllocationTransaction> {

	ArrayList<AllocationTransaction> getAllocationTransactionsForDateProductSizeFM(Date date, long toDistribPointID, long productID, long sizeID, long fmID) throws ServerArchipelException;
}
