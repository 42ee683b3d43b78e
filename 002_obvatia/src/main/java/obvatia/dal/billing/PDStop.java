/*
 * Reads and writes the STOP rows of route controls and answers the stop questions of delivery and
 * billing: a customer's stop on a date, the next stop that can still take a delivery, moved-in and
 * moved-out stops, and the check-in screen rows. Every full-row query selects STOP_ID followed by
 * FIELDS, so the private read method can fill a Stop from any of them. Some queries add columns
 * after the twelfth, and their methods read those themselves. create and store bind through
 * bindFields, which keeps the column order of FIELDS. processScanBagTag chains three steps: it
 * finds the bag tag's customer and delivery point, asks getNextAvailableStopForCustomerForDate for
 * a stop from tomorrow on, and writes that stop back on the bag tag.
 */
package obvatia.dal.billing;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.callback.CallbackObject;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The stops of the route controls (STOP): a customer visited on a route on a driving day, with its
 * number, type, services, delivery fee and status (1 cancelled, 2 moved out to another stop, 3
 * moved in from one). Queries that nothing
 * calls throw UnsupportedOperationException.
 */
@Repository
public class PDStop extends PersistenceDelegate<Stop> implements IPDStop {

	/**
	 * This order is shared by CREATE, LOAD, STORE's set list, bindFields and read, so moving one
	 * column means changing all of them together.
	 */
	private static final String FIELDS = "ROUTECONTROL_ID, ROUTESTOP_ID, CUSTOMER_ID, STOPNUMBER, STOPTYPE, STATUS, SERVICES, DELIVERYFEE, MOVETOSTOP_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDStop() {
		// Twelve placeholders: STOP_ID plus the eleven FIELDS columns.
		CREATE = "insert into STOP (STOP_ID, " + FIELDS + ") values (" + getParams(12) + ")";
		// STORE lists the FIELDS columns in the same order with STOP_ID last, so store can reuse
		// bindFields from index 1 and bind the id at 12.
		STORE = "update STOP set ROUTECONTROL_ID = ?, ROUTESTOP_ID = ?, CUSTOMER_ID = ?, STOPNUMBER = ?, STOPTYPE = ?, STATUS = ?, SERVICES = ?, "
				+ "DELIVERYFEE = ?, MOVETOSTOP_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOP_ID = ?";
		LOAD = "select STOP_ID, " + FIELDS + " from STOP where STOP_ID = ?";
		REMOVE = "delete from STOP where STOP_ID = ?";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if ("routeControl".equals(property)) {
			return "ROUTECONTROL_ID";
		}
		if ("customer".equals(property)) {
			return "CUSTOMER_ID";
		}
		if ("routeStop".equals(property)) {
			return "ROUTESTOP_ID";
		}
		return property;
	}

	/**
	 * Binds the eleven FIELDS values from the given index and returns the next free index: from 1
	 * it returns 12, from 2 it returns 13. The audit columns always get the caller's user id and
	 * the current server time, never the values on the Stop.
	 */
	private static int bindFields(PreparedStatement stmt, int index, Stop stop, long sysUserID) throws SQLException {
		setID(stmt, index++, stop.getRouteControl());
		setID(stmt, index++, stop.getRouteStop());
		setID(stmt, index++, stop.getCustomer());
		stmt.setInt(index++, stop.getStopNumber());
		stmt.setInt(index++, stop.getStopType());
		stmt.setInt(index++, stop.getStatus());
		stmt.setInt(index++, stop.getServices());
		stmt.setDouble(index++, stop.getDeliveryFee());
		setID(stmt, index++, stop.getMoveToStop());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	@Override
	public long create(PreparedStatement stmt, Stop stop, long sysUserID) throws Exception {
		// The id goes on the Stop only after the insert succeeds, so a failed create leaves the
		// Stop with its old id.
		long id = getTableNextID("STOP");
		stmt.setLong(1, id);
		bindFields(stmt, 2, stop, sysUserID);
		stmt.executeUpdate();
		stop.setID(id);
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Stop stop, long sysUserID) throws Exception {
		int index = bindFields(stmt, 1, stop, sysUserID);
		stmt.setLong(index, stop.getID());
		// An update that touches no row is turned into an SQLException with NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Expects STOP_ID in column 1 and FIELDS in columns 2 to 12. wasNull after each getLong tells
	 * a NULL reference from id 0, so a missing route control, route stop, customer or move-to stop
	 * becomes null rather than an object with id 0. Referenced objects carry only their id.
	 */
	private static void read(ResultSet rs, Stop stop) throws SQLException {
		stop.setID(rs.getLong(1));
		long id = rs.getLong(2);
		stop.setRouteControl(rs.wasNull() ? null : new RouteControl(id));
		id = rs.getLong(3);
		stop.setRouteStop(rs.wasNull() ? null : new RouteStop(id));
		id = rs.getLong(4);
		stop.setCustomer(rs.wasNull() ? null : new Customer(id));
		stop.setStopNumber(rs.getInt(5));
		stop.setStopType(rs.getInt(6));
		stop.setStatus(rs.getInt(7));
		stop.setServices(rs.getInt(8));
		stop.setDeliveryFee(rs.getDouble(9));
		id = rs.getLong(10);
		stop.setMoveToStop(rs.wasNull() ? null : new Stop(id));
		stop.setSystemUserID(rs.getLong(11));
		stop.setTimestamp(rs.getTimestamp(12));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Stop stop) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, stop.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, stop);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** The stops that meet the criteria (e.g. "routeControl", "customer", "status"), by stop number. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return selectStops("select STOP_ID, " + FIELDS + " from STOP", sc, " order by STOPNUMBER, STOP_ID");
	}

	private ArrayList selectStops(String select, SelectionCriteria sc, String orderBy) throws ServerArchipelException {
		ArrayList stops = new ArrayList();
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The criteria clause is appended only when getSQLWhere returns one; with no criteria
			// every stop is read.
			stmt = Transaction.getConnection().prepareStatement(select + (where != null ? " where " + where : "") + orderBy);
			if (where != null) {
				// Binding is skipped when there is no where clause, since the statement then has
				// no placeholders.
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Stop stop = new Stop();
				read(rs, stop);
				stops.add(stop);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return stops;
	}

	/** The stop that was moved out to this one; null when it was not moved in. */
	@Override
	public Stop getMoveOutStop(long stopID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("MOVETOSTOP_ID", SelectionCriteria.EQUAL, Long.valueOf(stopID), SelectionCriteria.AND);
		// The empty order by means that, if several stops were moved to this one, the database
		// decides which of them comes back.
		ArrayList stops = selectStops("select STOP_ID, " + FIELDS + " from STOP", sc, "");
		return stops.isEmpty() ? null : (Stop) stops.get(0);
	}

	/** Cancels (status 1) the customer's stops on the route controls of the inactive date and later. */
	@Override
	public void setStopsInactive(ProxyCallbackProgressListener proxyPL, Customer customer, Date inactiveDate) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Any stop on a route control driving on the inactive date itself or later is set to
			// 1, whatever its status was, including moved stops; stops on earlier dates keep their
			// status.
			stmt = Transaction.getConnection().prepareStatement("update STOP set STATUS = ? where CUSTOMER_ID = ? "
					+ "and ROUTECONTROL_ID in (select ROUTECONTROL_ID from ROUTECONTROL where DRIVINGDATE >= ?)");
			stmt.setInt(1, 1);
			stmt.setLong(2, customer.getID());
			stmt.setDate(3, inactiveDate);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public long create(Stop stop, boolean withLog) throws ServerArchipelException {
		// With withLog the stop must have a customer and a route control, since the log line reads
		// both ids.
		long id = create(stop);
		if (withLog) {
			ExceptionHandlerServer.addToLogOnly("Stop " + stop.getStopNumber() + " of customer " + stop.getCustomer().getID() + " created on route control " + stop.getRouteControl().getID());
		}
		return id;
	}

	/**
	 * The scanned bag tag goes back on its customer's next stop from tomorrow on at the delivery point of its
	 * distribution point: the bag tag takes that stop, its route and driving date, or none when there is no such stop.
	 */
	@Override
	public void processScanBagTag(long bagTagID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long customerID;
		long deliveryPointID;
		try {
			stmt = Transaction.getConnection().prepareStatement("select D.CUSTOMER_ID, DP.DELIVERYPOINT_ID from BAGTAG B, DISTRIBUTIONPOINT DP, DEPARTMENT D"
					+ " where DP.DISTRIBUTIONPOINT_ID = B.DISTRIBUTIONPOINT_ID and D.DEPARTMENT_ID = DP.DEPARTMENT_ID and B.BAGTAG_ID = ?");
			stmt.setLong(1, bagTagID);
			rs = stmt.executeQuery();
			// A bag tag with no matching distribution point and department row is left as it is.
			if (!rs.next()) {
				return;
			}
			customerID = rs.getLong(1);
			deliveryPointID = rs.getLong(2);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// After a failed lookup the method stops here, so the bag tag is not cleared.
			return;
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The search starts at tomorrow, so a stop driving today is never chosen. The finally
		// block has already closed the first statement before stmt is reused below.
		Stop nextStop = getNextAvailableStopForCustomerForDate(customerID, ABSUtil.getDatePlusDays(new Date(System.currentTimeMillis()), 1), deliveryPointID);
		try {
			stmt = Transaction.getConnection().prepareStatement("update BAGTAG set STOP_ID = ?, ROUTE_ID = ?, PLANNEDDELIVERYDATE = ? where BAGTAG_ID = ?");
			// ID 0 is how getNextAvailableStopForCustomerForDate reports that no stop was found.
			// The bag tag's stop, route and planned date are then cleared rather than left
			// pointing at an earlier stop.
			if (nextStop.getID() == 0) {
				stmt.setNull(1, Types.NUMERIC);
				stmt.setNull(2, Types.NUMERIC);
				stmt.setNull(3, Types.DATE);
			} else {
				stmt.setLong(1, nextStop.getID());
				// The route and driving date come from the extra columns that
				// getNextAvailableStopForCustomerForDate reads; read alone does not fill them.
				stmt.setLong(2, nextStop.getRouteControl().getRoute().getID());
				stmt.setDate(3, nextStop.getRouteControl().getDrivingDate());
			}
			stmt.setLong(4, bagTagID);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** The customer's stop (the lowest stop number) on a route control that drives on the date; null when there is none. */
	@Override
	public Stop getStopForCustomerForDate(long customerID, Date date) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// There is no status filter, so a cancelled or moved-out stop can be the one returned.
			// Ties on stop number go to the lower STOP_ID.
			stmt = Transaction.getConnection().prepareStatement("select STOP_ID, " + FIELDS + " from STOP where CUSTOMER_ID = ?"
					+ " and ROUTECONTROL_ID in (select ROUTECONTROL_ID from ROUTECONTROL where DRIVINGDATE = ?) order by STOPNUMBER, STOP_ID");
			stmt.setLong(1, customerID);
			stmt.setDate(2, date);
			rs = stmt.executeQuery();
			if (rs.next()) {
				Stop stop = new Stop();
				read(rs, stop);
				return stop;
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/** As the form with checkStopsWithoutDistributionPoint, without those stops. */
	@Override
	public ArrayList getStatusFromStopsForDateField(long distributionPointID, long customerIDOfDistribPoint, int year, long processingBusinessUnitID) throws ServerArchipelException {
		return getStatusFromStopsForDateField(distributionPointID, customerIDOfDistribPoint, year, false, processingBusinessUnitID);
	}

	/**
	 * The customer's stops in the year on the routes of the processing business unit, by driving date, each with its
	 * status and its route control's driving date: those whose route control delivered a packing note to the
	 * distribution point, and with checkStopsWithoutDistributionPoint also those whose route control delivered it none.
	 */
	@Override
	public ArrayList getStatusFromStopsForDateField(long distributionPointID, long customerIDOfDistribPoint, int year, boolean checkStopsWithoutDistributionPoint, long processingBusinessUnitID) throws ServerArchipelException {
		ArrayList<Stop> stops = new ArrayList<Stop>();
		String delivered = "exists (select 1 from PACKINGNOTE P where P.ROUTECONTROL_ID = S.ROUTECONTROL_ID and P.DISTRIBUTIONPOINT_ID = ?)";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// FIELDS.replace puts the S. alias on every column after the first, and the first gets
			// it from the literal: "ROUTECONTROL_ID, ROUTESTOP_ID, ..." becomes
			// "S.ROUTECONTROL_ID, S.ROUTESTOP_ID, ...". With the flag, the condition becomes
			// "exists(... = ?) or not exists(... is not null)". That second part has no
			// placeholder, so in either form the four values match the four placeholders:
			// customer, business unit, year, distribution point.
			stmt = prepare("select S.STOP_ID, S." + FIELDS.replace(", ", ", S.") + ", RC.DRIVINGDATE from STOP S, ROUTECONTROL RC, ROUTE R where S.CUSTOMER_ID = ?"
					+ " and RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID and R.ROUTE_ID = RC.ROUTE_ID and R.BUSINESSUNIT_ID = ? and extract(year from RC.DRIVINGDATE) = ?"
					+ " and (" + delivered + (checkStopsWithoutDistributionPoint ? " or not " + delivered.replace("P.DISTRIBUTIONPOINT_ID = ?", "P.DISTRIBUTIONPOINT_ID is not null") : "")
					+ ") order by RC.DRIVINGDATE, S.STOPNUMBER", customerIDOfDistribPoint, processingBusinessUnitID, year, distributionPointID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Stop stop = new Stop();
				read(rs, stop);
				// The join on ROUTECONTROL means every row has a route control, so read has made
				// one, and column 13 (the extra DRIVINGDATE) can be put on it.
				stop.getRouteControl().setDrivingDate(rs.getDate(13));
				stops.add(stop);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return stops;
	}

	/** As getStopForCustomerForDate(customerID, date); with checkRouteStop only a stop of one of the customer's route stops. */
	@Override
	public Stop getStopForCustomerForDate(long customerID, Date date, boolean checkRouteStop) throws ServerArchipelException {
		Stop stop = getStopForCustomerForDate(customerID, date);
		// The stop is kept unless checkRouteStop is set and it has no route stop. In that case the
		// result is null; no later stop that has a route stop is searched for.
		return stop == null || !checkRouteStop || stop.getRouteStop() != null ? stop : null;
	}

	/** A new customer's stops from its service start date (see the form with the flags). */
	@Override
	public void createStopForCustomer(CallbackObject callback, long customerID, Date serviceStartDate, long customerNumber) throws ServerArchipelException {
		createStopForCustomer(callback, customerID, serviceStartDate, customerNumber, false, true);
	}

	/**
	 * From the service start date on, each route control that drives a route on which the customer has a route stop
	 * active on its driving date gets a stop of the customer, numbered as the route stop, unless it has one already.
	 */
	@Override
	public void createStopForCustomer(CallbackObject callback, long customerID, Date serviceStartDate, long customerNumber, boolean forExistingCustomer, boolean forNewCustomer) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Stop> stops = new ArrayList<Stop>();
		try {
			// A route stop is active on a driving date when ACTIVEDATE is on or before that date
			// and INACTIVEDATE is null or after it, so a route stop whose inactive date is the
			// driving date gets no stop. The not exists clause skips route controls that already
			// have any stop of the customer, so running this again adds only the missing stops.
			stmt = prepare("select RC.ROUTECONTROL_ID, RS.ROUTESTOP_ID, RS.STOPNUMBER from ROUTECONTROL RC, ROUTESTOP RS where RS.CUSTOMER_ID = ?"
					+ " and RS.ROUTE_ID = RC.ROUTE_ID and RC.DRIVINGDATE >= ? and RS.ACTIVEDATE <= RC.DRIVINGDATE and (RS.INACTIVEDATE is null or RS.INACTIVEDATE > RC.DRIVINGDATE)"
					+ " and not exists (select 1 from STOP S where S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID and S.CUSTOMER_ID = RS.CUSTOMER_ID)"
					+ " order by RC.DRIVINGDATE, RC.ROUTECONTROL_ID", customerID, serviceStartDate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// New stops get only route control, route stop, customer and stop number. Type,
				// status, services, fee and move-to stop keep whatever a new Stop starts with.
				Stop stop = new Stop();
				stop.setRouteControl(new RouteControl(rs.getLong(1)));
				stop.setRouteStop(new RouteStop(rs.getLong(2)));
				stop.setCustomer(new Customer(customerID));
				stop.setStopNumber(rs.getInt(3));
				stops.add(stop);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The inserts run only after the result set and statement are closed, so no cursor is open
		// while create writes.
		for (Stop stop : stops) {
			create(stop);
		}
	}

	/** Deletes the customer's stops on the route controls of the routes (their ids) that drive on or after the date. */
	@Override
	public void deleteStopsForCustomer(Date date, long customerID, ArrayList routeIDs) throws ServerArchipelException {
		// One delete runs per route id; an empty list deletes nothing, and each element must be a
		// Number.
		for (Object routeID : routeIDs) {
			update("delete from STOP where CUSTOMER_ID = ? and ROUTECONTROL_ID in (select ROUTECONTROL_ID from ROUTECONTROL where ROUTE_ID = ? and DRIVINGDATE >= ?)",
					customerID, ((Number) routeID).longValue(), date);
		}
	}

	/**
	 * The customer's first stop on or after the date that is neither cancelled (1) nor moved out
	 * (2) and whose route stop serves the delivery point, with its route control's route and
	 * driving date; a stop with ID 0 when there is none.
	 */
	@Override
	public Stop getNextAvailableStopForCustomerForDate(long customerID, Date date, long deliveryPointID) throws ServerArchipelException {
		// This Stop is returned even when nothing matches, so callers get a Stop with ID 0 instead
		// of null.
		Stop stop = new Stop();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The inner join on ROUTESTOP drops stops without a route stop, while status 3 (moved
			// in) stays eligible. Columns 13 and 14 carry the route id and driving date, after the
			// twelve columns that read fills.
			stmt = Transaction.getConnection().prepareStatement("select S.STOP_ID, S.ROUTECONTROL_ID, S.ROUTESTOP_ID, S.CUSTOMER_ID, S.STOPNUMBER, "
					+ "S.STOPTYPE, S.STATUS, S.SERVICES, S.DELIVERYFEE, S.MOVETOSTOP_ID, S.SYSTEMUSER_ID, S.TIMESTAMP, RC.ROUTE_ID, RC.DRIVINGDATE "
					+ "from STOP S join ROUTECONTROL RC on RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID "
					+ "join ROUTESTOP RS on RS.ROUTESTOP_ID = S.ROUTESTOP_ID "
					+ "where S.CUSTOMER_ID = ? and RC.DRIVINGDATE >= ? and S.STATUS not in (?, ?) and RS.DELIVERYPOINT_ID = ? "
					+ "order by RC.DRIVINGDATE, S.STOPNUMBER, S.STOP_ID");
			stmt.setLong(1, customerID);
			stmt.setDate(2, date);
			stmt.setInt(3, 1);
			stmt.setInt(4, 2);
			stmt.setLong(5, deliveryPointID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				read(rs, stop);
				stop.getRouteControl().setRoute(new Route(rs.getLong(13)));
				stop.getRouteControl().setDrivingDate(rs.getDate(14));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return stop;
	}

	@Override
	public ArrayList<Stop> getMovedInStopsForCustomerAndDate(long customerID, Date drivingDate) throws ServerArchipelException {
		ArrayList<Stop> stops = new ArrayList<Stop>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A stop counts as moved in when any stop's MOVETOSTOP_ID points to it; its own STATUS
			// is not checked.
			stmt = Transaction.getConnection().prepareStatement("select STOP_ID, " + FIELDS + " from STOP where CUSTOMER_ID = ? "
					+ "and ROUTECONTROL_ID in (select ROUTECONTROL_ID from ROUTECONTROL where DRIVINGDATE = ?) "
					+ "and STOP_ID in (select MOVETOSTOP_ID from STOP where MOVETOSTOP_ID is not null) order by STOPNUMBER, STOP_ID");
			stmt.setLong(1, customerID);
			stmt.setDate(2, drivingDate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Stop stop = new Stop();
				read(rs, stop);
				stops.add(stop);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return stops;
	}

	@Override
	public Stop getFirstStopForCostCenter(long customerID, long costCenterID, long routeControlID) throws ServerArchipelException {
		// The list starts with the values of the two fixed placeholders, customer then cost
		// center. The route-control value is appended after them only when its clause is added.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(customerID, costCenterID));
		// A routeControlID of -1 leaves out the route-control condition, so all the customer's
		// stops are searched.
		String ofRouteControl = onlyIf(routeControlID != -1, " and S.ROUTECONTROL_ID = ?", values, routeControlID);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The cost center acts only as a check that it belongs to the customer. With another
			// customer's cost center nothing is found; otherwise the first stop by driving date
			// and stop number comes back, whichever of the customer's cost centers is given.
			stmt = prepare("select S.STOP_ID, S." + FIELDS.replace(", ", ", S.")
					+ " from STOP S, ROUTECONTROL RC where RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID and S.CUSTOMER_ID = ?"
					+ " and exists (select 1 from COSTCENTER CC where CC.COSTCENTER_ID = ? and CC.CUSTOMER_ID = S.CUSTOMER_ID)"
					+ ofRouteControl + " order by RC.DRIVINGDATE, S.STOPNUMBER", values.toArray());
			rs = stmt.executeQuery();
			if (rs.next()) {
				Stop stop = new Stop(rs.getLong(1));
				read(rs, stop);
				return stop;
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Builds one list per stop, ordered by stop number. The list holds, by index: 0 stop id, 1
	 * stop number, 2 customer number or null, 3 customer name, 4 invoice count, 5 stop type, 6
	 * services, 7 status, 8 delivery fee. Indexes 9 to 12 hold the sums of prebill amount,
	 * pay-this amount, cash collected and apply-payment route transactions; 13 holds the highest
	 * check number and 14 the move-to stop's number or null.
	 */
	@Override
	public ArrayList getStopsForCheckInScreen(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList rows = new ArrayList();
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select STOP_ID, STOPNUMBER, "
					+ "(select CUSTOMERNUMBER from CUSTOMER C where C.CUSTOMER_ID = STOP.CUSTOMER_ID), "
					+ "(select NAME from CUSTOMER C where C.CUSTOMER_ID = STOP.CUSTOMER_ID), "
					+ "(select count(*) from INVOICEHEADER I where I.STOP_ID = STOP.STOP_ID), STOPTYPE, SERVICES, STATUS, DELIVERYFEE, "
					+ "(select sum(PREBILLAMOUNT) from INVOICEHEADER I where I.STOP_ID = STOP.STOP_ID), "
					+ "(select sum(PAYTHISAMOUNT) from INVOICEHEADER I where I.STOP_ID = STOP.STOP_ID), "
					+ "(select sum(CASHCOLLECTED) from INVOICEHEADER I where I.STOP_ID = STOP.STOP_ID), "
					+ "(select sum(DOUBLEVALUE1) from ROUTETRANSACTION T where T.STOP_ID = STOP.STOP_ID and T.ROUTETRANSACTIONTYPE_ID = ?), "
					+ "(select max(CHECKNUMBER) from INVOICEHEADER I where I.STOP_ID = STOP.STOP_ID), "
					+ "(select M.STOPNUMBER from STOP M where M.STOP_ID = STOP.MOVETOSTOP_ID) "
					+ "from STOP" + (where != null ? " where " + where : "") + " order by STOPNUMBER, STOP_ID");
			// The payment type fills the one placeholder in the select list, which comes before
			// the where clause, so the criteria values start at index 2.
			stmt.setLong(1, PDRouteTransaction.APPLY_PAYMENT_TYPE);
			if (where != null) {
				doBindVariables(2, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ArrayList row = new ArrayList();
				row.add(Long.valueOf(rs.getLong(1)));
				row.add(Integer.valueOf(rs.getInt(2)));
				row.add(rs.getObject(3) == null ? null : Long.valueOf(rs.getLong(3)));
				row.add(rs.getString(4));
				row.add(Integer.valueOf(rs.getInt(5)));
				row.add(Integer.valueOf(rs.getInt(6)));
				row.add(Integer.valueOf(rs.getInt(7)));
				row.add(Integer.valueOf(rs.getInt(8)));
				// getDouble returns 0 for NULL, so a stop without invoices or payments shows sums
				// of 0.0 rather than null.
				for (int column = 9; column <= 13; column++) {
					row.add(Double.valueOf(rs.getDouble(column)));
				}
				row.add(rs.getString(14));
				row.add(rs.getObject(15) == null ? null : Integer.valueOf(rs.getInt(15)));
				rows.add(row);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return rows;
	}
}
