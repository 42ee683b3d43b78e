/*
 * Persistence contract for stops on route controls. Besides the generic operations, it creates and
 * deletes a customer's stops, finds a customer's stop on a date, follows moved stops and feeds the
 * check-in overview. Several operations come as overloads in which the longer form adds a flag:
 * withLog, checkRouteStop, checkStopsWithoutDistributionPoint, forExistingCustomer and
 * forNewCustomer. setStopsInactive and createStopForCustomer take a progress listener or a
 * callback object, through which a long run can report to its caller.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.Stop;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.customer.Customer;
import obvatia.callback.CallbackObject;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Date;

public interface IPDStop extends IPersistenceDelegate<Stop> {

	/**
	 * Overload of the generic create that adds a withLog flag; it returns a long.
	 */
	long create(Stop stop, boolean withLog) throws ServerArchipelException;
	Stop getMoveOutStop(long stopID) throws ServerArchipelException;
	void processScanBagTag(long bagTagID) throws ServerArchipelException;
	/**
	 * The two-argument form of getStopForCustomerForDate; the three-argument form further down
	 * adds checkRouteStop.
	 */
	Stop getStopForCustomerForDate(long customerID, Date date) throws ServerArchipelException;

	void setStopsInactive(ProxyCallbackProgressListener proxyPL, Customer customer, Date inactiveDate) throws ServerArchipelException;

	/**
	 * Returns a raw list; the next overload adds checkStopsWithoutDistributionPoint before the
	 * business unit.
	 */
	ArrayList getStatusFromStopsForDateField(long distributionPointID, long customerIDOfDistribPoint, int year, long processingBusinessUnitID) throws ServerArchipelException;

	ArrayList getStatusFromStopsForDateField(long distributionPointID, long customerIDOfDistribPoint, int year, boolean checkStopsWithoutDistributionPoint, long processingBusinessUnitID) throws ServerArchipelException;

	Stop getStopForCustomerForDate(long customerID, Date date, boolean checkRouteStop) throws ServerArchipelException;

	/**
	 * The shorter form of createStopForCustomer; the longer one adds the forExistingCustomer and
	 * forNewCustomer flags.
	 */
	void createStopForCustomer(CallbackObject callback, long customerID, Date serviceStartDate, long customerNumber) throws ServerArchipelException;

	void createStopForCustomer(CallbackObject callback, long customerID, Date serviceStartDate, long customerNumber, boolean forExistingCustomer, boolean forNewCustomer) throws ServerArchipelException;

	/**
	 * routeIDs is a raw list, so the compiler does not check its element type.
	 */
	void deleteStopsForCustomer(Date date, long customerID, ArrayList routeIDs) throws ServerArchipelException;

	Stop getNextAvailableStopForCustomerForDate(long customerID, Date date, long deliveryPointID) throws ServerArchipelException;

	/** The customer's stops on the route controls driving on the date that another stop was moved to. */
	ArrayList<Stop> getMovedInStopsForCustomerAndDate(long customerID, Date drivingDate) throws ServerArchipelException;

	/** The customer's first stop (by driving date and stop number) on the route control (any when -1) that serves the cost center's distribution points; null when none. */
	Stop getFirstStopForCostCenter(long customerID, long costCenterID, long routeControlID) throws ServerArchipelException;

	/**
	 * The check-in overview's rows of the stops that meet the criteria (e.g. "routeControl"), one a stop: its id, number,
	 * customer number and name, number of invoices, type, services, status, delivery fee, the invoiced amount, the amount to
	 * pay and the cash collected on its invoices, the payments applied on the route, the check number, the stop moved to.
	 */
	ArrayList getStopsForCheckInScreen(SelectionCriteria sc) throws ServerArchipelException;
}
