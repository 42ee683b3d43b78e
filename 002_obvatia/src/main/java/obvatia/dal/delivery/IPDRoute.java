package obvatia.dal.delivery;

import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.Route;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDRoute extends IPersistenceDelegate<Route> {

	ArrayList getLastInRouteAndRouteStopAndDateOfCustomer(long id, Date date, int value, long id3) throws ServerArchipelException;

	Stop getNextDateFromMovedInStops(Date date, Date date1, long id, long id3) throws ServerArchipelException;

	Stop getNextDateFromMovedStops(Date date, Object value, long id, int value3, long id4) throws ServerArchipelException;

	Stop getNextDateFromMovedStops(Date date, Date date1, long id, int value, long id4) throws ServerArchipelException;

	ArrayList getRoutesForPendingDeliveries(Date date, long id, long id2) throws ServerArchipelException;

	boolean isRouteStopVisited(Date date, long id, long id2) throws ServerArchipelException;
}
