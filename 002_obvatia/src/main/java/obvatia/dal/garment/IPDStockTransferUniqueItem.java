/*
 * Binds IPersistenceDelegate to StockTransferUniqueItem and adds a generic single-column select
 * and an acceptance update.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockTransferUniqueItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDStockTransferUniqueItem extends IPersistenceDelegate<StockTransferUniqueItem> {

	Object selectOneColumnGeneric(String sql) throws ServerArchipelException;

	/**
	 * The item is given by three ids: header, line and unique item.
	 */
	void updateStockTransferUniqueItemAccepted(long stockTransferHeaderID, long stockTransferLineID, long uniqueItemID) throws ServerArchipelException;
}
