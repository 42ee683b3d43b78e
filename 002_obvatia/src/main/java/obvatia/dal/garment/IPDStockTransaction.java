/*
 * Binds IPersistenceDelegate to StockTransaction and adds stock inquiry reads, updates of a
 * transaction's type and links, a work order link, and an export of lines as strings.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockTransaction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public interface IPDStockTransaction extends IPersistenceDelegate<StockTransaction> {

	ArrayList getCollectionForInquiryStock(SelectionCriteria sc) throws ServerArchipelException;

	StockTransaction getStockTransactionForInquiryStock(long stockTransactionId) throws ServerArchipelException;

	Object updateStockTransaction(long stockTransactionID, long transactionType, long stockResPerGradeID, Object linkNumber, int linkKind) throws ServerArchipelException;

	/**
	 * The two updateStockTransaction overloads differ only in linkNumber. A long argument binds to
	 * this version, while a Long or any other object goes to the Object version without unboxing.
	 */
	Object updateStockTransaction(long stockTransactionID, long transactionType, long stockResPerGradeID, long linkNumber, int linkKind) throws ServerArchipelException;

	/**
	 * Takes the stock transaction id, the work order line id and an int quantity, and returns
	 * nothing.
	 */
	void createWorkOrderStockTransaction(long stockTransactionID, long workOrderLineID, int quantity) throws ServerArchipelException;

	/**
	 * The date bounds are java.sql.Date, and the lines come back as a typed List<String>.
	 */
	List<String> getLinesForExport(long plantID, Date fromDate, Date toDate) throws ServerArchipelException;
}
