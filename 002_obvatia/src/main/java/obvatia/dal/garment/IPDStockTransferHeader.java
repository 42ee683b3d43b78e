package obvatia.dal.garment;

import obvatia.bl.garment.StockTransferHeader;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDStockTransferHeader extends IPersistenceDelegate<StockTransferHeader> {

	StockTransferHeader getStockTransferHeaderForWorkOrder(long id) throws ServerArchipelException;

	Object getWONumberFromStockTransferHeader(long id) throws ServerArchipelException;

	Object selectOneColumnGeneric(String text) throws ServerArchipelException;

	Object selectOneColumnGeneric(String text, SelectionCriteria selectionCriteria) throws ServerArchipelException;

	void updateQuantityReceivedForSDOPush(long id) throws ServerArchipelException;

	StockTransferHeader verifyReferenceNrStockTransfer(long id, long id1) throws ServerArchipelException;
}
