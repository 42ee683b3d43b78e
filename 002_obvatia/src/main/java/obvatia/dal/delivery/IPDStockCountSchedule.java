/*
 * Persistence delegate for StockCountSchedule with a customer existence check, the customer's
 * count days and departments, and two updates per plant, mobile device code and date.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.delivery.StockCountSchedule;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDStockCountSchedule extends IPersistenceDelegate<StockCountSchedule> {

	boolean existsStockCountScheduleForCustomer(long customerId) throws ServerArchipelException;

	ArrayList<Day> getAllCountDaysForCustomer(long customerID) throws ServerArchipelException;

	ArrayList<Department> getAllDeptForCustomer(long customerID) throws ServerArchipelException;

	/**
	 * Both updateOrdersPending methods take the same arguments and return an Object that callers
	 * must cast.
	 */
	Object updateOrdersPendingRequestInsertInternetOrders(long plantID, String mobileDeviceCode, Date date) throws ServerArchipelException;

	Object updateOrdersPendingRequestUpdateInternetOrders(long plantID, String mobileDeviceCode, Date date) throws ServerArchipelException;
}
