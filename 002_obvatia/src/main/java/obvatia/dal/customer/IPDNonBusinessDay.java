/*
 * Reads and stores non-business days for customers, departments, plants and stockrooms, each
 * collected by its ID and a year. Customer date ranges can also be filtered by an int close
 * status. The generic checks take an int object type plus an ID, so one call can serve any owner
 * kind.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDNonBusinessDay {

	/**
	 * Returns a wildcard list, so callers read elements as Object and cast them.
	 */
	ArrayList<?> getAllClosedDaysForCustomer(long customerID, Date startDate, Date endDate, int closeStatus) throws ServerArchipelException;
	/**
	 * Returns an int close status, matching the int closeStatus filter the range queries accept.
	 */
	int getCloseStatusForCustomer(long customerID, Date deliveryDate) throws ServerArchipelException;
	ArrayList getClosedDayForCustomerToInvoice(long customerID, Date nextPeriodStartDate, Date nextPeriodEndDate, int closeStatus) throws ServerArchipelException;
	ArrayList getClosedDaysForCustomer(long customerID, Date startDate, Date endDate) throws ServerArchipelException;
	ArrayList getCustomerCollection(long customerID, int year) throws ServerArchipelException;
	ArrayList getDepartmentCollection(long customerID, long departmentID, int year) throws ServerArchipelException;
	ArrayList getPlantCollection(long plantID, int year) throws ServerArchipelException;
	ArrayList getStockroomCollection(long stockRoomID, int year) throws ServerArchipelException;
	/**
	 * Spans a start and end java.sql.Date and answers only whether deliveries exist.
	 */
	boolean hasDeliveriesForNonBusinessDays(int parentObjType, long parentId, Date startDate, Date endDate) throws ServerArchipelException;
	boolean isNonBusinessDay(int parentObjType, long parentID, Date date) throws ServerArchipelException;
	/**
	 * Stores a raw ArrayList in one call, so elements are not type-checked at compile time.
	 */
	void storeAllNonBusinessDays(ArrayList list) throws ServerArchipelException;
}
