package obvatia.dal.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Day;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.Plant;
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

import org.springframework.stereotype.Repository;

/**
 * The delivery routes (table ROUTE): number, description, the day of the week they drive and the plant of their
 * business unit.
 */
@Repository
public class PDRoute extends PersistenceDelegate<Route> implements IPDRoute {

	public PDRoute() {
		LOAD = "select R.ROUTE_ID, R.ROUTENUMBER, R.DESCRIPTION, R.DAYOFWEEK, BU.PLANT_ID, R.SYSTEMUSER_ID, R.TIMESTAMP"
				+ " from ROUTE R left join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = R.BUSINESSUNIT_ID where R.ROUTE_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, Route route, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDRoute.create");
	}

	@Override
	public void store(PreparedStatement stmt, Route route, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDRoute.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Route route) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, route.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			route.setRouteNumber(rs.getInt(2));
			DescriptionObject description = new DescriptionObject();
			description.setDescription(rs.getString(3));
			route.setDescription(description);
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
		ArrayList lastVisit = new ArrayList();
		lastVisit.add(null);
		lastVisit.add(null);
		lastVisit.add(null);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select RC.ROUTE_ID, RC.DRIVINGDATE, S.ROUTESTOP_ID from STOP S join ROUTECONTROL RC on RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID"
					+ " left join ROUTESTOP RS on RS.ROUTESTOP_ID = S.ROUTESTOP_ID where S.CUSTOMER_ID = ? and RC.DRIVINGDATE <= ? and (? <= 0 or RS.DELIVERYPOINT_ID = ?)"
					+ " order by RC.DRIVINGDATE desc, S.STOP_ID desc");
			stmt.setLong(1, customerID);
			stmt.setDate(2, date);
			stmt.setLong(3, delPointID);
			stmt.setLong(4, delPointID);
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

	public Stop getNextDateFromMovedInStops(Date date, Date nextDeliveryDatePlusNr, long customerID, long deliveryPointID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRoute.getNextDateFromMovedInStops");
	}

	public Stop getNextDateFromMovedStops(Date date, Object firstDeliveryDate, long customerID, int movedStopKind, long deliveryPointID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRoute.getNextDateFromMovedStops");
	}

	public Stop getNextDateFromMovedStops(Date date, Date firstDeliveryDate, long customerID, int movedStopKind, long deliveryPointID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRoute.getNextDateFromMovedStops");
	}

	public ArrayList getRoutesForPendingDeliveries(Date date, long custID, long delPointID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRoute.getRoutesForPendingDeliveries");
	}

	public boolean isRouteStopVisited(Date date, long customerID, long iD) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRoute.isRouteStopVisited");
	}
}
