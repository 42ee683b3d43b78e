/*
 * Persistence delegate for InternetOrder covering its lines, generation for dates and a customer,
 * queries of processed and unprocessed orders, deletion and returned standard amounts. Many
 * methods return Object or a raw ArrayList, so callers cast the result to what the implementation
 * puts in.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.InternetOrder;
import obvatia.bl.delivery.InternetOrderLine;
import obvatia.bl.delivery.LALogFile;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDInternetOrder extends IPersistenceDelegate<InternetOrder> {

	ArrayList changeFinishingMethod(long distributionPointID, long productID, long sizeDefinitionID, long oldFinishingMethodID, long newFinishingMethodID, long sizeStarID) throws ServerArchipelException;

	Object createLine(long internetOrderID, InternetOrderLine internetOrderLine) throws ServerArchipelException;

	/**
	 * The boolean create chooses between creating and storing the line; createLine takes no such
	 * flag and returns an Object.
	 */
	void createOrStoreLine(long internetOrderID, InternetOrderLine internetOrderLine, boolean create) throws ServerArchipelException;

	void deleteNotProcessedForDistrPoint(long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;

	void deleteObsoleteData(long customerID) throws ServerArchipelException;

	Object emailFutureDeliveryQty(long distributionPointID) throws ServerArchipelException;

	/**
	 * Takes a list of dates together with a department number range and two language ids in one
	 * call.
	 */
	Object generateInternetOrders(ArrayList<Date> dates, long customerID, long stockCountScheduleID, long languageID1, long languageID2, long webUserID, long fromDepartmentNo, long toDepartmentNo, long reportRunID) throws ServerArchipelException;

	ArrayList getCollection(Date date, long customerID, long webUserID) throws ServerArchipelException;

	ArrayList getCollectionForSCS(Date date, long stockCountScheduleID, long webUserID) throws ServerArchipelException;

	ArrayList<InternetOrder> getNotProcessedForCustomer(long customerID, long webUserID, boolean loadLines, Date date) throws ServerArchipelException;

	ArrayList<InternetOrder> getNotProcessedForDistrPoint(long distributionPointID) throws ServerArchipelException;

	Object getProcessedOrdersForCustomer(long customerID, LALogFile lALogFile) throws ServerArchipelException;

	/**
	 * Overloaded on the amount's type: an int argument picks the int version, and a double or
	 * float picks the double one, so the call site's type decides which runs.
	 */
	int returnStdAmount(long standardDeliveryLineID, Date orderDate, long customerID, long departmentID, double standardDeliveryAmount) throws ServerArchipelException;

	int returnStdAmount(long standardDeliveryLineID, Date orderDate, long customerID, long departmentID, int standardDeliveryAmount) throws ServerArchipelException;
}
