/*
 * Reads delivery routes and answers the route questions of delivery planning: a customer's last
 * visit, its moved stops, the routes due on a date, and whether its stop is visited. Loading runs
 * the LOAD query and maps its row in loadInfo; creating, storing and collections are refused. The
 * query methods add optional delivery-point filters, collecting their parameters in a list in the
 * order of their placeholders. They then map the first row, or all rows, to light Route, RouteStop
 * and Stop objects that carry ids and a few fields.
 */
package obvatia.dal.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

import org.springframework.stereotype.Repository;

/**
 * The delivery routes (table ROUTE): number, description, the day of the week they drive and the plant of their
 * business unit.
 */
@Repository
public class PDRoute extends PersistenceDelegate<Route> implements IPDRoute {

	/**
	 * The left join keeps a route that has no business unit; its PLANT_ID then comes back null and
	 * loadInfo sets no plant.
	 */
	public PDRoute() {
		LOAD = "select R.ROUTE_ID, R.ROUTENUMBER, R.DESCRIPTION, R.DAYOFWEEK, BU.PLANT_ID, R.SYSTEMUSER_ID, R.TIMESTAMP"
				+ " from ROUTE R left join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = R.BUSINESSUNIT_ID where R.ROUTE_ID = ?";
	}

	/**
	 * Routes are not written through this delegate; any call fails.
	 */
	@Override
	public long create(PreparedStatement stmt, Route route, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDRoute.create");
	}

	@Override
	public void store(PreparedStatement stmt, Route route, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDRoute.store");
	}

	/**
	 * The statement is the prepared LOAD query. Column 1 is the route id the object already has,
	 * so reading starts at column 2.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, Route route) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, route.getID());
			rs = stmt.executeQuery();
			// A missing route is reported as NO_DATA_FOUND rather than leaving the object half
			// filled.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			route.setRouteNumber(rs.getInt(2));
			DescriptionObject description = new DescriptionObject();
			description.setDescription(rs.getString(3));
			route.setDescription(description);
			// getInt gives 0 for a null column, so wasNull tells "no driving day" apart from a
			// real value; the plant is checked the same way.
			int dayOfWeek = rs.getInt(4);
			route.setDrivingDay(rs.wasNull() ? null : new Day(dayOfWeek));
			long plantID = rs.getLong(5);
			route.setPlant(rs.wasNull() ? null : new Plant(plantID));
			route.setSystemUserID(rs.getLong(6));
			route.setTimestamp(rs.getTimestamp(7));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRoute.getCollection");
	}

	/**
	 * The customer's last visit on or before the date, at the delivery point (any when 0 or less): its route, its
	 * driving date and its route stop, each null when the customer had no visit (or the stop no route stop). The
	 * routes carry no type of merchandise, so every route counts.
	 */
	public ArrayList getLastInRouteAndRouteStopAndDateOfCustomer(long customerID, Date date, int typeOfMerchandise, long delPointID) throws ServerArchipelException {
		// Three slots are filled with null up front, so callers can always read route, date and
		// route stop at indexes 0 to 2, even when no visit is found.
		ArrayList lastVisit = new ArrayList();
		lastVisit.add(null);
		lastVisit.add(null);
		lastVisit.add(null);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(customerID, date));
			// The route stop is left-joined so that stops without one still count. When a delivery
			// point is given, though, its filter on RS.DELIVERYPOINT_ID drops those stops. Sorting
			// newest first makes the first row the last visit: with visits on the 3rd and the 10th
			// and a date of the 12th, the 10th is returned.
			stmt = prepare("select RC.ROUTE_ID, RC.DRIVINGDATE, S.ROUTESTOP_ID from STOP S join ROUTECONTROL RC on RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID"
					+ " left join ROUTESTOP RS on RS.ROUTESTOP_ID = S.ROUTESTOP_ID where S.CUSTOMER_ID = ? and RC.DRIVINGDATE <= ?"
					+ onlyIf(delPointID > 0, " and RS.DELIVERYPOINT_ID = ?", values, delPointID) + " order by RC.DRIVINGDATE desc, S.STOP_ID desc", values.toArray());
			rs = stmt.executeQuery();
			if (rs.next()) {
				lastVisit.set(0, new Route(rs.getLong(1)));
				lastVisit.set(1, rs.getDate(2));
				long routeStopID = rs.getLong(3);
				lastVisit.set(2, rs.wasNull() ? null : new RouteStop(routeStopID));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lastVisit;
	}

	/** The customer's first stop moved in (STOP status 3) on a route control driven from the date up to the delivery date; null when none is. */
	public Stop getNextDateFromMovedInStops(Date date, Date nextDeliveryDatePlusNr, long customerID, long deliveryPointID) throws ServerArchipelException {
		// Because the second argument is a Date, this call resolves to the Date overload below,
		// not to the Object one.
		return getNextDateFromMovedStops(date, nextDeliveryDatePlusNr, customerID, 3, deliveryPointID);
	}

	/**
	 * Java picks this overload only when the static type of the second argument is not Date; it
	 * refuses the call.
	 */
	public Stop getNextDateFromMovedStops(Date date, Object firstDeliveryDate, long customerID, int movedStopKind, long deliveryPointID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRoute.getNextDateFromMovedStops");
	}

	/**
	 * The customer's first stop of the kind (STOP status: 2 moved out, 3 moved in) on a route control driven from the
	 * date up to the first delivery date (on the date alone without one), at the delivery point when one is given
	 * (above 0); with its route control (route, driving date) and route stop. Null when there is none.
	 */
	public Stop getNextDateFromMovedStops(Date date, Date firstDeliveryDate, long customerID, int movedStopKind, long deliveryPointID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Without a first delivery date the upper bound equals the lower bound, so only route
			// controls driven on the date itself are searched.
			ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(customerID, movedStopKind, date, firstDeliveryDate != null ? firstDeliveryDate : date));
			stmt = prepare("select S.STOP_ID, S.ROUTESTOP_ID, RC.ROUTECONTROL_ID, RC.ROUTE_ID, RC.DRIVINGDATE, S.STOPNUMBER, S.STATUS"
					+ " from STOP S join ROUTECONTROL RC on RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID left join ROUTESTOP RS on RS.ROUTESTOP_ID = S.ROUTESTOP_ID"
					+ " where S.CUSTOMER_ID = ? and S.STATUS = ? and RC.DRIVINGDATE >= ? and RC.DRIVINGDATE <= ?"
					+ onlyIf(deliveryPointID > 0, " and RS.DELIVERYPOINT_ID = ?", values, deliveryPointID) + " order by RC.DRIVINGDATE, S.STOP_ID", values.toArray());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			Stop stop = new Stop(rs.getLong(1));
			long routeStopID = rs.getLong(2);
			// A null ROUTESTOP_ID reads as 0, so wasNull decides whether the stop gets a route
			// stop.
			stop.setRouteStop(rs.wasNull() ? null : new RouteStop(routeStopID));
			RouteControl routeControl = new RouteControl(rs.getLong(3));
			routeControl.setRoute(new Route(rs.getLong(4)));
			routeControl.setDrivingDate(rs.getDate(5));
			stop.setRouteControl(routeControl);
			stop.setCustomer(new Customer(customerID));
			stop.setStopNumber(rs.getInt(6));
			stop.setStatus(rs.getInt(7));
			stop.setDbFlag('X');
			return stop;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * The routes that drive on the date's day of the week with a route stop of the customer active on the date, at the
	 * delivery point when one is given (above 0); by stop number.
	 */
	public ArrayList getRoutesForPendingDeliveries(Date date, long custID, long delPointID) throws ServerArchipelException {
		ArrayList<Route> routes = new ArrayList<Route>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The parameters follow their placeholders: customer, the date's day of the week, the
			// date twice for the active window, then the optional delivery point.
			ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(custID, ABSUtil.getABSDayOfWeek(date), date, date));
			// A route stop counts when its active date is on or before the date and its inactive
			// date is after it; a stop whose inactive date equals the date is out. A route with
			// several matching stops of the customer appears once for each of them.
			stmt = prepare("select R.ROUTE_ID, R.ROUTENUMBER from ROUTE R join ROUTESTOP RS on RS.ROUTE_ID = R.ROUTE_ID"
					+ " where RS.CUSTOMER_ID = ? and R.DAYOFWEEK = ? and (RS.ACTIVEDATE is null or RS.ACTIVEDATE <= ?) and (RS.INACTIVEDATE is null or RS.INACTIVEDATE > ?)"
					+ onlyIf(delPointID > 0, " and RS.DELIVERYPOINT_ID = ?", values, delPointID) + " order by RS.STOPNUMBER, R.ROUTENUMBER", values.toArray());
			rs = stmt.executeQuery();
			while (rs.next()) {
				Route route = new Route(rs.getLong(1));
				route.setRouteNumber(rs.getInt(2));
				route.setDbFlag('X');
				routes.add(route);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return routes;
	}

	/**
	 * Whether the customer's stop on the route is visited on the date: the route drives on the date's day of the week,
	 * the customer has a route stop on it that is active on the date, and the customer's stop on the route control of
	 * that date is not cancelled or moved out (STOP status 1 or 2).
	 */
	public boolean isRouteStopVisited(Date date, long customerID, long routeID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The count is 1 or more only when the route stop exists and no stop of the customer
			// on that day's route control has status 1 or 2.
			stmt = Transaction.getConnection().prepareStatement("select count(*) from ROUTE R join ROUTESTOP RS on RS.ROUTE_ID = R.ROUTE_ID"
					+ " where R.ROUTE_ID = ? and R.DAYOFWEEK = ? and RS.CUSTOMER_ID = ? and (RS.ACTIVEDATE is null or RS.ACTIVEDATE <= ?)"
					+ " and (RS.INACTIVEDATE is null or RS.INACTIVEDATE > ?) and not exists (select 1 from STOP S join ROUTECONTROL RC on RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID"
					+ " where RC.ROUTE_ID = R.ROUTE_ID and RC.DRIVINGDATE = ? and S.CUSTOMER_ID = RS.CUSTOMER_ID and S.STATUS in (?, ?))");
			stmt.setLong(1, routeID);
			stmt.setInt(2, ABSUtil.getABSDayOfWeek(date));
			stmt.setLong(3, customerID);
			stmt.setDate(4, date);
			stmt.setDate(5, date);
			stmt.setDate(6, date);
			// The two excluded STOP statuses are bound as parameters 7 and 8 of the not-exists
			// subquery.
			stmt.setInt(7, 1);
			stmt.setInt(8, 2);
			rs = stmt.executeQuery();
			// A count query always returns one row, so next is not checked.
			rs.next();
			return rs.getInt(1) > 0;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}
}
