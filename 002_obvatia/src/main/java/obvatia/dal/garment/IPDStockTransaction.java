package obvatia.dal.garment;

import obvatia.bl.garment.StockTransaction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public interface IPDStockTransaction extends IPersistenceDelegate<StockTransaction> {

	ArrayList getCollectionForInquiryStock(SelectionCriteria selectionCriteria) throws ServerArchipelException;

	StockTransaction getStockTransactionForInquiryStock(long id) throws ServerArchipelException;

	Object updateStockTransaction(long id, long id1, long id2, Object value, int value4) throws ServerArchipelException;

	Object updateStockTransaction(long id, long id1, long id2, long id3, int value) throws ServerArchipelException;
}
