/*
 * Persistence delegate for Route with lookups by customer, delivery point and date, mostly
 * returning raw lists or a Stop.
 */
package obvatia.dal.delivery;

import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.Route;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDRoute extends IPersistenceDelegate<Route> {

	ArrayList getLastInRouteAndRouteStopAndDateOfCustomer(long customerID, Date date, int typeOfMerchandise, long delPointID) throws ServerArchipelException;

	Stop getNextDateFromMovedInStops(Date date, Date nextDeliveryDatePlusNr, long customerID, long deliveryPointID) throws ServerArchipelException;

	/**
	 * The two getNextDateFromMovedStops overloads differ only in the type of firstDeliveryDate. A
	 * java.sql.Date or a null literal picks the Date version, as the more specific type, and any
	 * other object picks this one.
	 */
	Stop getNextDateFromMovedStops(Date date, Object firstDeliveryDate, long customerID, int movedStopKind, long deliveryPointID) throws ServerArchipelException;

	Stop getNextDateFromMovedStops(Date date, Date firstDeliveryDate, long customerID, int movedStopKind, long deliveryPointID) throws ServerArchipelException;

	ArrayList getRoutesForPendingDeliveries(Date date, long custID, long delPointID) throws ServerArchipelException;

	boolean isRouteStopVisited(Date date, long customerID, long routeID) throws ServerArchipelException;
}
