/*
 * Persistence delegate for RouteStop with lookups of a customer's stops by route, delivery point,
 * plant and date, the stops a business unit invoices for a route control, and the delivery schemes
 * per stop. It also changes stops: removing a delivery scheme can remove its stop, and moving a
 * stop to another route yields a new stop id. Some lookups return null when nothing matches, as
 * their comments state.
 */
package obvatia.dal.delivery;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.DeliverySchemesPerStop;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDRouteStop extends IPersistenceDelegate<RouteStop> {

	/**
	 * Returns a raw list for a parent id; the implementation sets its element types.
	 */
	ArrayList getCustomerAndDeliverySchemesForDateField(long parentID) throws ServerArchipelException;

	RouteStop getFirstRouteStopForCustomer(long customerID, Date date) throws ServerArchipelException;

	/**
	 * Counts the customer's route stops for a delivery point and a processing plant.
	 */
	int getNoOfRouteStopsForCustomer(long customerID, long deliveryPointID, long processingPlantID) throws ServerArchipelException;

	/**
	 * stopNumber is typed Object, so any value compiles here; the implementation decides which
	 * types it accepts.
	 */
	RouteStop getRouteStopForCustomerForRoute(long customerID, long routeID, Object stopNumber, Date date) throws ServerArchipelException;

	/**
	 * This overload also takes a date and an InvoiceFrequency and returns a typed list. It has
	 * five parameters against three for the one below, so calls never clash.
	 */
	ArrayList<RouteStop> getRouteStopsAtCustomersToInvoice(RouteControl routeControl, Date date, BusinessUnit businessUnit, InvoiceFrequency invoiceFrequency, boolean sortOnCustomerNumber) throws ServerArchipelException;

	/**
	 * Takes a flag, includeInactive, on top of the three ids.
	 */
	RouteStop getRouteStopForCustRouteDelPoint(long customerID, long routeID, long deliveryPointID, boolean includeInactive) throws ServerArchipelException;

	/**
	 * Returns a list of Object, typed no further, for a delivery date, customer and delivery
	 * point.
	 */
	ArrayList<Object> getStopNumberAndRouteForDelDateCustDelPoint(Date deliveryDate, long customerID, long deliveryPointID) throws ServerArchipelException;

	/**
	 * The route stops of the route control's stops whose customer the business unit invoices, each with its customer
	 * loaded and the id of its stop in SYSTEMUSER_ID (as the invoicing reads it); by customer number when
	 * sortOnCustomerNumber, otherwise by stop number.
	 */
	ArrayList getRouteStopsAtCustomersToInvoice(RouteControl routeControl, BusinessUnit businessUnit, boolean sortOnCustomerNumber) throws ServerArchipelException;

	/**
	 * Whether the customer has a route stop active on the date on a route that drives on the day of the week, of the
	 * route (any when -1) and with the stop number (any when -1).
	 */
	boolean checkIfExistsRouteStop(long routeID, Date date, int stopNumber, long customerID, int dayOfWeek) throws ServerArchipelException;

	/**
	 * The customer's stop active on the date on a route that drives on the date's day of the week, at the delivery
	 * point (any when 0 or less) and on a route of a business unit of the plant (any when 0 or less), the lowest
	 * stop number first; null when there is none.
	 */
	RouteStop getRouteStopForCustomerOnDate(long customerID, long deliveryPointID, long plantID, Date date) throws ServerArchipelException;

	/** The delivery schemes of the customer's route stops, with their stop and route; only stops not ended by today when onlyActive. */
	ArrayList<DeliverySchemesPerStop> getAllDeliverySchemesPerStop(long customerID, boolean onlyActive) throws ServerArchipelException;

	/** How many delivery schemes of the customer's route stops, other than this one, fall on the day. */
	int getNoOfOtherDeliverySchemesPerStopOnDay(long customerID, long deliverySchemesPerStopID, long dayID) throws ServerArchipelException;

	/** Removes the delivery scheme of a route stop, and the stop once no delivery scheme is left on it. */
	void removeDeliverySchemesPerStop(long deliverySchemesPerStopID) throws ServerArchipelException;

	/** The customer's stop at the same delivery point on another route, not ended by today; null when there is none. */
	RouteStop getRouteStopForReturnRoute(RouteStop routeStop) throws ServerArchipelException;

	/** Moves the route stop to the stop number on the route with this number from the move date on; the new stop's id. */
	long moveRouteStop(long routeStopID, int routeNumber, int stopNumber, Date moveDate) throws ServerArchipelException;
}
