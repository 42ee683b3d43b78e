/*
 * Persistence contract for purchase order stock transactions, adding the first reception timestamp
 * of a purchase order and the system user for that order and a timestamp.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseOrderStockTransaction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Timestamp;

public interface IPDPurchaseOrderStockTransaction extends IPersistenceDelegate<PurchaseOrderStockTransaction> {

	long getFirstReceptionSystemUserForPO(long purchaseOrderID, Timestamp timestamp) throws ServerArchipelException;

	Timestamp getFirstReceptionTimestampForPO(long purchaseOrderID) throws ServerArchipelException;
}
