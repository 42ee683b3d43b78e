/*
 * Binds IPersistenceDelegate to StockTransferHeader and adds lookups by work order and by
 * reference number, an update of received quantity, and generic single-column selects.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockTransferHeader;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDStockTransferHeader extends IPersistenceDelegate<StockTransferHeader> {

	StockTransferHeader getStockTransferHeaderForWorkOrder(long workOrderID) throws ServerArchipelException;

	/**
	 * Returns Object, so the caller casts the work order number.
	 */
	Object getWONumberFromStockTransferHeader(long stockTransferHeaderID) throws ServerArchipelException;

	/**
	 * Takes SQL text as a String and returns Object; the overload below adds a SelectionCriteria.
	 */
	Object selectOneColumnGeneric(String sql) throws ServerArchipelException;

	Object selectOneColumnGeneric(String sql, SelectionCriteria sc) throws ServerArchipelException;

	void updateQuantityReceivedForSDOPush(long stockTransferHeaderID) throws ServerArchipelException;

	StockTransferHeader verifyReferenceNrStockTransfer(long referenceNr, long stockRoomID) throws ServerArchipelException;
}
