/*
 * Declares unique item route persistence: the delivery date, route and stop for clean items, and
 * moving items when a stop is cancelled or moved.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.UniqueItemRoute;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

public interface IPDUniqueItemRoute extends IPersistenceDelegate<UniqueItemRoute> {

	UniqueItemRoute determineDeliveryDateRouteClean(long plantID, long customerID, long deliveryPointID, long departmentID, int typeOfMerchandise, Date date, long routeID, long stopID, String prewashYN, boolean checkOrderDeadline) throws ServerArchipelException;

	/**
	 * Both update methods take stopID, routeID and originalStopID as long values, so swapped IDs
	 * still compile.
	 */
	void updateUniqueItemsForCancelOrMoveStop(long stopID, boolean moveStop, long routeID, long originalStopID, Date drivingDate, boolean reactivateStop) throws ServerArchipelException;

	void updateUniqueItemsForMoveStop(long stopID, int stopStatus, long routeID, long originalStopID, Date drivingDate) throws ServerArchipelException;
}
