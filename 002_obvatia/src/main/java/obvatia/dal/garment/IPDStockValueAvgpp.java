/*
 * Binds IPersistenceDelegate to StockValueAvgpp and adds reads of current values, detail history,
 * general values and per-stock-room values, all returned as raw lists.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockValueAvgpp;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDStockValueAvgpp extends IPersistenceDelegate<StockValueAvgpp> {

	ArrayList getActualStockValueAvgpp(long stockRoomID, long productID, long sizeID, long qualityID, long relCustomerID) throws ServerArchipelException;

	/**
	 * date and dt are adjacent java.sql.Date values, so their order is not checked at call sites.
	 * gradeID follows customerID here, while getActualStockValueAvgpp puts the quality id before
	 * the customer.
	 */
	ArrayList getAllStockValueAvgppDetails(long stockRoomID, long productID, long sizeID, long customerID, long gradeID, boolean showEntireHistory, Date date, Date dt, SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllStockValueAvgppGeneral(long stockroomID, long customerID, long purchaseNr, SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Takes size and grade ranges as code Strings beside the allSizes and allGrades flags, and
	 * stockType as an int.
	 */
	ArrayList getAllStockroomsStockValueAvgpp(long productID, long relCustomerID, int stockType, boolean allSizes, boolean allGrades, String fromSizeCode, String toSizeCode, String fromGradeCode, String toGradeCode) throws ServerArchipelException;
}
