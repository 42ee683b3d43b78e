/*
 * Binds IPersistenceDelegate to StockTransferLine and adds one update of the received quantity on
 * a line.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockTransferLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDStockTransferLine extends IPersistenceDelegate<StockTransferLine> {

	/**
	 * The header's method of the same name takes only the header id.
	 */
	void updateQuantityReceivedForSDOPush(long stockTransferLineID, int quantityPerStockRoomLocation) throws ServerArchipelException;
}
