/*
 * Reads and moves the route data of unique items in UNIQUEITEMROUTE. The lookup finds a customer's
 * next open stop from STOP and ROUTECONTROL and returns it in a new UniqueItemRoute without
 * storing it. The two update methods rewrite the items' last out and planned out stops when a stop
 * is cancelled or moved. Optional filters are added with onlyIf, which is given the values of its
 * clause so that the bound values keep the placeholder order.
 */
package obvatia.dal.scan;

import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.scan.UniqueItemRoute;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Repository;

/**
 * The route of the unique items when the delivery date is determined per item (system setting DELIVERYDETERMINATION
 * 1; table UNIQUEITEMROUTE): the stop an item went out on last, and the route, route stop, stop and date it is
 * planned to go out on next.
 */
@Repository
public class PDUniqueItemRoute extends PersistenceDelegate<UniqueItemRoute> implements IPDUniqueItemRoute {

	/**
	 * Used only for the debug line written when no open stop is found.
	 */
	private static final Logger logger = Logger.getLogger(PDUniqueItemRoute.class);

	@Override
	public long create(PreparedStatement stmt, UniqueItemRoute uniqueItemRoute, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDUniqueItemRoute.create");
	}

	@Override
	public void store(PreparedStatement stmt, UniqueItemRoute uniqueItemRoute, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDUniqueItemRoute.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UniqueItemRoute uniqueItemRoute) throws Exception {
		throw new UnsupportedOperationException("PDUniqueItemRoute.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUniqueItemRoute.getCollection");
	}

	/**
	 * The first open stop (status 0) of the customer after the date on a route control of the plant: its date, route,
	 * route stop and stop. A delivery point, route or stop of -1 or less does not narrow the search. The department,
	 * type of merchandise, prewash and order deadline do not narrow it either: a stop holds none of them. Without such
	 * a stop the route is returned empty.
	 */
	public UniqueItemRoute determineDeliveryDateRouteClean(long plantID, long customerID, long deliveryPointID, long departmentID, int typeOfMerchandise, Date date, long routeID, long stopID, String prewashYN, boolean checkOrderDeadline) throws ServerArchipelException {
		// Returned as is, with nothing set, when no stop is found or an SQL error is handled.
		UniqueItemRoute uniqueItemRoute = new UniqueItemRoute();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// These four values fill the fixed placeholders for customer, plant, date and status
			// 0; each optional clause adds its value after them, in the order the clauses appear.
			ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(customerID, plantID, date, 0));
			// The route stop is left joined so that stops without one still come back; with a
			// delivery point filter such stops drop out, because their DELIVERYPOINT_ID is null.
			stmt = prepare("select RC.DRIVINGDATE, RC.ROUTE_ID, S.ROUTESTOP_ID, S.STOP_ID, S.STOPNUMBER"
					+ " from STOP S join ROUTECONTROL RC on RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID"
					+ " left join ROUTESTOP RS on RS.ROUTESTOP_ID = S.ROUTESTOP_ID"
					+ " where S.CUSTOMER_ID = ? and RC.PLANT_ID = ? and RC.DRIVINGDATE > ? and S.STATUS = ?"
					+ onlyIf(deliveryPointID >= 0, " and RS.DELIVERYPOINT_ID = ?", values, deliveryPointID) + onlyIf(routeID >= 0, " and RC.ROUTE_ID = ?", values, routeID)
					+ onlyIf(stopID >= 0, " and S.STOP_ID = ?", values, stopID) + " order by RC.DRIVINGDATE, S.STOPNUMBER", values.toArray());
			// Only the first row is read: the earliest driving date strictly after date, and on
			// that date the lowest stop number.
			rs = stmt.executeQuery();
			if (rs.next()) {
				uniqueItemRoute.setPlannedOutDate(rs.getDate(1));
				uniqueItemRoute.setPlannedOutRoute(new Route(rs.getLong(2)));
				// A null ROUTESTOP_ID reads as 0 through getLong, so the route stop stays unset
				// for stops without one.
				if (rs.getLong(3) > 0) {
					uniqueItemRoute.setPlannedOutRS(new RouteStop(rs.getLong(3)));
				}
				// The found stop goes in as the last out stop, together with its stop number.
				Stop stop = new Stop(rs.getLong(4));
				stop.setStopNumber(rs.getInt(5));
				uniqueItemRoute.setLastOutStop(stop);
			} else {
				logger.debug("No open stop of customer " + customerID + " after " + date + " in plant " + plantID);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return uniqueItemRoute;
	}

	/**
	 * The items that went out on a cancelled stop have no last out stop any more; the items of a stop moved back to
	 * its original stop went out on the original, on its route and driving date, and, where that stop is reactivated,
	 * the items planned on the moved stop are planned on the original again.
	 */
	public void updateUniqueItemsForCancelOrMoveStop(long stopID, boolean moveStop, long routeID, long originalStopID, Date drivingDate, boolean reactivateStop) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Cancel: items whose last out stop is the cancelled one lose it, and their planned
			// stop is left alone. The early return still runs the finally block that closes the
			// statement.
			if (!moveStop) {
				stmt = Transaction.getConnection().prepareStatement("update UNIQUEITEMROUTE set LASTOUTSTOP_ID = null, SYSTEMUSER_ID = ?, TIMESTAMP = CURRENT_TIMESTAMP where LASTOUTSTOP_ID = ?");
				stmt.setLong(1, getSysUserID());
				stmt.setLong(2, stopID);
				stmt.executeUpdate();
				return;
			}
			stmt = Transaction.getConnection().prepareStatement("update UNIQUEITEMROUTE set LASTOUTSTOP_ID = ?, PLANNEDOUTROUTE_ID = ?, PLANNEDOUTDATE = ?,"
					+ " SYSTEMUSER_ID = ?, TIMESTAMP = CURRENT_TIMESTAMP where LASTOUTSTOP_ID = ?");
			// Move: for the items whose last out stop was the moved one, the last out stop becomes
			// the original stop. Their planned route and date become the given route and driving
			// date.
			stmt.setLong(1, originalStopID);
			stmt.setLong(2, routeID);
			stmt.setDate(3, drivingDate);
			stmt.setLong(4, getSysUserID());
			stmt.setLong(5, stopID);
			stmt.executeUpdate();
			if (reactivateStop) {
				// The first statement is closed before the variable is reused, because the finally
				// block closes only the last one.
				DbUtils.close(stmt);
				// Only PLANNEDOUTSTOP_ID changes here; the planned route and date stay as they
				// were.
				stmt = Transaction.getConnection().prepareStatement("update UNIQUEITEMROUTE set PLANNEDOUTSTOP_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = CURRENT_TIMESTAMP where PLANNEDOUTSTOP_ID = ?");
				stmt.setLong(1, originalStopID);
				stmt.setLong(2, getSysUserID());
				stmt.setLong(3, stopID);
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The items planned to go out on the stop are planned on the original stop, its route and driving date; a stop
	 * status of 0 or more moves them only while the stop has that status.
	 */
	public void updateUniqueItemsForMoveStop(long stopID, int stopStatus, long routeID, long originalStopID, Date drivingDate) throws ServerArchipelException {
		// The five values fill the fixed placeholders; with a status of 0 or more, onlyIf adds
		// stopID and the status for the exists clause. For example, status -1 moves every item
		// planned on the stop, while status 0 moves them only if the stop's STATUS is 0.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(originalStopID, routeID, drivingDate, getSysUserID(), stopID));
		update("update UNIQUEITEMROUTE set PLANNEDOUTSTOP_ID = ?, PLANNEDOUTROUTE_ID = ?, PLANNEDOUTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = CURRENT_TIMESTAMP"
				+ " where PLANNEDOUTSTOP_ID = ?" + onlyIf(stopStatus >= 0, " and exists (select S.STOP_ID from STOP S where S.STOP_ID = ? and S.STATUS = ?)", values, stopID,
						stopStatus), values.toArray());
	}
}
