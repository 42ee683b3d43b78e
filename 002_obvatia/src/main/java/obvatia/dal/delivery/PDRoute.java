package obvatia.dal.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Day;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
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

	public ArrayList getLastInRouteAndRouteStopAndDateOfCustomer(long customerID, Date date, int typeOfMerchandise, long delPointID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRoute.getLastInRouteAndRouteStopAndDateOfCustomer");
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
