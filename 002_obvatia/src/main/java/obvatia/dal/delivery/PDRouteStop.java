package obvatia.dal.delivery;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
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

import org.springframework.stereotype.Repository;

/**
 * The stops of the routes at the customers' delivery points (ROUTESTOP, on ROUTE): the stop of a customer, route and
 * delivery point, and the route and stop that deliver a customer's delivery point on a date.
 */
@Repository
public class PDRouteStop extends PersistenceDelegate<RouteStop> implements IPDRouteStop {

	private static final String SELECT = "select ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, DELIVERYPOINT_ID, STOPNUMBER, ACTIVEDATE, INACTIVEDATE, "
			+ "SYSTEMUSER_ID, TIMESTAMP from ROUTESTOP";

	public PDRouteStop() {
		LOAD = SELECT + " where ROUTESTOP_ID = ?";
	}

	private static void read(ResultSet rs, RouteStop po) throws SQLException {
		int index = 2;
		po.setRoute(new Route(rs.getLong(index++)));
		po.setCustomer(new Customer(rs.getLong(index++)));
		long deliveryPointID = rs.getLong(index++);
		po.setDeliveryPoint(rs.wasNull() ? null : new DeliveryPoint(deliveryPointID));
		po.setStopNumber(rs.getInt(index++));
		po.setActiveDate(rs.getDate(index++));
		po.setInactiveDate(rs.getDate(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, RouteStop po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** The customer's stop on the route at the delivery point (the latest one), with inactive stops or without; null when there is none. */
	@Override
	public RouteStop getRouteStopForCustRouteDelPoint(long customerID, long routeID, long deliveryPointID, boolean includeInactive)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where CUSTOMER_ID = ? and ROUTE_ID = ? and DELIVERYPOINT_ID = ?"
					+ (includeInactive ? "" : " and (INACTIVEDATE is null or INACTIVEDATE > trunc(sysdate))") + " order by ACTIVEDATE desc, ROUTESTOP_ID desc");
			stmt.setLong(1, customerID);
			stmt.setLong(2, routeID);
			stmt.setLong(3, deliveryPointID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				RouteStop routeStop = new RouteStop(rs.getLong(1));
				read(rs, routeStop);
				routeStop.setDbFlag('X');
				return routeStop;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * The route number, the stop number and the route id of the stop that serves the customer's delivery point on the
	 * delivery date (the lowest stop number when there are several); an empty list when no stop serves it.
	 */
	@Override
	public ArrayList<Object> getStopNumberAndRouteForDelDateCustDelPoint(Date deliveryDate, long customerID, long deliveryPointID)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Object> result = new ArrayList<Object>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select R.ROUTENUMBER, RS.STOPNUMBER, RS.ROUTE_ID from ROUTESTOP RS, ROUTE R "
					+ "where R.ROUTE_ID = RS.ROUTE_ID and RS.CUSTOMER_ID = ? and RS.DELIVERYPOINT_ID = ? and (RS.ACTIVEDATE is null or RS.ACTIVEDATE <= ?) "
					+ "and (RS.INACTIVEDATE is null or RS.INACTIVEDATE > ?) order by RS.STOPNUMBER");
			stmt.setLong(1, customerID);
			stmt.setLong(2, deliveryPointID);
			stmt.setDate(3, deliveryDate);
			stmt.setDate(4, deliveryDate);
			rs = stmt.executeQuery();
			if (rs.next()) {
				result.add(Integer.valueOf(rs.getInt(1)));
				result.add(Integer.valueOf(rs.getInt(2)));
				result.add(Long.valueOf(rs.getLong(3)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public long create(PreparedStatement stmt, RouteStop po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDRouteStop.create");
	}

	@Override
	public void store(PreparedStatement stmt, RouteStop po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDRouteStop.store");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteStop.getCollection");
	}

	@Override
	public ArrayList getCustomerAndDeliverySchemesForDateField(long parentID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteStop.getCustomerAndDeliverySchemesForDateField");
	}

	@Override
	/** The customer's first stop (the lowest stop number) that is active on the date; null when there is none. */
	public RouteStop getFirstRouteStopForCustomer(long customerID, Date date) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where CUSTOMER_ID = ? and (ACTIVEDATE is null or ACTIVEDATE <= ?)"
					+ " and (INACTIVEDATE is null or INACTIVEDATE > ?) order by STOPNUMBER, ROUTESTOP_ID");
			stmt.setLong(1, customerID);
			stmt.setDate(2, date);
			stmt.setDate(3, date);
			rs = stmt.executeQuery();
			if (rs.next()) {
				RouteStop routeStop = new RouteStop(rs.getLong(1));
				read(rs, routeStop);
				routeStop.setDbFlag('X');
				return routeStop;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	@Override
	public int getNoOfRouteStopsForCustomer(long customerID, long deliveryPointID, long processingPlantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteStop.getNoOfRouteStopsForCustomer");
	}

	@Override
	public RouteStop getRouteStopForCustomerForRoute(long customerID, long routeID, Object stopNumber, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteStop.getRouteStopForCustomerForRoute");
	}

	@Override
	/**
	 * The route stops of the route control's route active on the date, at customers with the invoice frequency (any
	 * when none is given) that the business unit invoices an activity of, loaded with their customers.
	 */
	public ArrayList<RouteStop> getRouteStopsAtCustomersToInvoice(RouteControl routeControl, Date date, BusinessUnit businessUnit,
			InvoiceFrequency invoiceFrequency, boolean sortOnCustomerNumber) throws ServerArchipelException {
		ArrayList<RouteStop> routeStops = new ArrayList<RouteStop>();
		long invoiceFrequencyID = invoiceFrequency == null ? -1 : invoiceFrequency.getID();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select RS.ROUTESTOP_ID, RS.ROUTE_ID, RS.CUSTOMER_ID, RS.DELIVERYPOINT_ID, RS.STOPNUMBER, RS.ACTIVEDATE, RS.INACTIVEDATE, RS.SYSTEMUSER_ID, RS.TIMESTAMP"
					+ " from ROUTESTOP RS, ROUTECONTROL RC, CUSTOMER C where RC.ROUTECONTROL_ID = ? and RS.ROUTE_ID = RC.ROUTE_ID and C.CUSTOMER_ID = RS.CUSTOMER_ID"
					+ " and RS.ACTIVEDATE <= ? and (RS.INACTIVEDATE is null or RS.INACTIVEDATE >= ?) and (? = -1 or C.INVOICEFREQUENCY_ID = ?)"
					+ " and exists (select 1 from CUSTOMERACTIVITIES CA where CA.CUSTOMER_ID = RS.CUSTOMER_ID and CA.INVOICEBUSINESSUNIT_ID = ?)"
					+ (sortOnCustomerNumber ? " order by C.CUSTOMERNUMBER, RS.STOPNUMBER" : " order by RS.STOPNUMBER, C.CUSTOMERNUMBER"));
			stmt.setLong(1, routeControl.getID());
			stmt.setDate(2, date);
			stmt.setDate(3, date);
			stmt.setLong(4, invoiceFrequencyID);
			stmt.setLong(5, invoiceFrequencyID);
			stmt.setLong(6, businessUnit.getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				RouteStop routeStop = new RouteStop(rs.getLong(1));
				read(rs, routeStop);
				routeStops.add(routeStop);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		for (RouteStop routeStop : routeStops) {
			PersistenceDelegate.genericLoad(routeStop.getCustomer());
		}
		return routeStops;
	}

	@Override
	public ArrayList getRouteStopsAtCustomersToInvoice(RouteControl routeControl, BusinessUnit businessUnit, boolean sortOnCustomerNumber) throws ServerArchipelException {
		ArrayList<RouteStop> routeStops = new ArrayList<RouteStop>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select RS.ROUTESTOP_ID, RS.ROUTE_ID, RS.CUSTOMER_ID, RS.DELIVERYPOINT_ID, S.STOPNUMBER, RS.ACTIVEDATE, RS.INACTIVEDATE, S.STOP_ID, RS.TIMESTAMP"
					+ " from STOP S, ROUTESTOP RS, CUSTOMER C where S.ROUTECONTROL_ID = ? and RS.ROUTESTOP_ID = S.ROUTESTOP_ID and C.CUSTOMER_ID = S.CUSTOMER_ID"
					+ " and exists (select 1 from CUSTOMERACTIVITIES CA where CA.CUSTOMER_ID = S.CUSTOMER_ID and CA.INVOICEBUSINESSUNIT_ID = ?)"
					+ (sortOnCustomerNumber ? " order by C.CUSTOMERNUMBER, S.STOPNUMBER" : " order by S.STOPNUMBER, C.CUSTOMERNUMBER"));
			stmt.setLong(1, routeControl.getID());
			stmt.setLong(2, businessUnit.getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				RouteStop routeStop = new RouteStop(rs.getLong(1));
				read(rs, routeStop);
				routeStops.add(routeStop);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		for (RouteStop routeStop : routeStops) {
			PersistenceDelegate.genericLoad(routeStop.getCustomer());
		}
		return routeStops;
	}

	@Override
	public boolean checkIfExistsRouteStop(long routeID, Date date, int stopNumber, long customerID, int dayOfWeek) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select count(*) from ROUTESTOP RS, ROUTE R where R.ROUTE_ID = RS.ROUTE_ID and RS.CUSTOMER_ID = ?"
					+ " and R.DAYOFWEEK = ? and RS.ACTIVEDATE <= ? and (RS.INACTIVEDATE is null or RS.INACTIVEDATE > ?)"
					+ " and (? = -1 or RS.ROUTE_ID = ?) and (? = -1 or RS.STOPNUMBER = ?)");
			stmt.setLong(1, customerID);
			stmt.setInt(2, dayOfWeek);
			stmt.setDate(3, date);
			stmt.setDate(4, date);
			stmt.setLong(5, routeID);
			stmt.setLong(6, routeID);
			stmt.setInt(7, stopNumber);
			stmt.setInt(8, stopNumber);
			rs = stmt.executeQuery();
			return rs.next() && rs.getInt(1) > 0;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	@Override
	public RouteStop getRouteStopForCustomerOnDate(long customerID, long deliveryPointID, long plantID, Date date) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select RS.ROUTESTOP_ID, RS.ROUTE_ID, RS.CUSTOMER_ID, RS.DELIVERYPOINT_ID, RS.STOPNUMBER,"
					+ " RS.ACTIVEDATE, RS.INACTIVEDATE, RS.SYSTEMUSER_ID, RS.TIMESTAMP from ROUTESTOP RS, ROUTE R where R.ROUTE_ID = RS.ROUTE_ID"
					+ " and RS.CUSTOMER_ID = ? and R.DAYOFWEEK = ? and (RS.ACTIVEDATE is null or RS.ACTIVEDATE <= ?)"
					+ " and (RS.INACTIVEDATE is null or RS.INACTIVEDATE > ?) and (? <= 0 or RS.DELIVERYPOINT_ID = ?)"
					+ " and (? <= 0 or R.BUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?)) order by RS.STOPNUMBER");
			stmt.setLong(1, customerID);
			stmt.setInt(2, ABSUtil.getABSDayOfWeek(date));
			stmt.setDate(3, date);
			stmt.setDate(4, date);
			stmt.setLong(5, deliveryPointID);
			stmt.setLong(6, deliveryPointID);
			stmt.setLong(7, plantID);
			stmt.setLong(8, plantID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				RouteStop routeStop = new RouteStop(rs.getLong(1));
				read(rs, routeStop);
				routeStop.setDbFlag('X');
				return routeStop;
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
}
