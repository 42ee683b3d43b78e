/*
 * Reads and updates route stops, the place of a customer and delivery point on a route with a stop
 * number and an active period. It also manages the delivery schemes per day attached to each stop,
 * and the move of a stop to another route. The private read maps the shared column layout of
 * SELECT from column 2 on, and readStopSettings maps the contact person, stop type and fee by
 * column name. Every query that calls them therefore has to keep those positions or names. After a
 * query, the invoice methods load each customer through the customer bean, once their own
 * statement is closed. moveRouteStop and removeDeliverySchemesPerStop run several statements in a
 * row on the transaction's connection.
 */
package obvatia.dal.delivery;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Day;
import obvatia.bl.delivery.DeliverySchemesPerStop;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;

import org.springframework.stereotype.Repository;

/**
 * The stops of the routes at the customers' delivery points (ROUTESTOP, on ROUTE): the stop of a customer, route and
 * delivery point, and the route and stop that deliver a customer's delivery point on a date.
 */
@Repository
public class PDRouteStop extends PersistenceDelegate<RouteStop> implements IPDRouteStop {

	/**
	 * The column order is what read depends on: route at 2 through timestamp at 9. Contact person,
	 * stop type and delivery fee follow and are read by name.
	 */
	private static final String SELECT = "select ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, DELIVERYPOINT_ID, STOPNUMBER, ACTIVEDATE, INACTIVEDATE, "
			+ "SYSTEMUSER_ID, TIMESTAMP, CONTACTPERSON_ID, STOPTYPE, DELIVERYFEE from ROUTESTOP";

	public PDRouteStop() {
		LOAD = SELECT + " where ROUTESTOP_ID = ?";
		// The nine placeholders are bound by store in this order, with the id last. Contact
		// person, stop type and delivery fee are not part of the update, so storing leaves them as
		// they are in the table.
		STORE = "update ROUTESTOP set ROUTE_ID = ?, CUSTOMER_ID = ?, DELIVERYPOINT_ID = ?, STOPNUMBER = ?, ACTIVEDATE = ?, INACTIVEDATE = ?,"
				+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTESTOP_ID = ?";
	}

	/**
	 * Column 1 is the id, which the caller has already passed to the RouteStop constructor, so
	 * reading starts at 2. Every query used with this method must have route, customer, delivery
	 * point, stop number, active date, inactive date, system user and timestamp at positions 2 to
	 * 9.
	 */
	private static void read(ResultSet rs, RouteStop po) throws SQLException {
		int index = 2;
		po.setRoute(new Route(rs.getLong(index++)));
		po.setCustomer(new Customer(rs.getLong(index++)));
		// getLong gives 0 for null, so wasNull decides whether a delivery point is set.
		long deliveryPointID = rs.getLong(index++);
		po.setDeliveryPoint(rs.wasNull() ? null : new DeliveryPoint(deliveryPointID));
		po.setStopNumber(rs.getInt(index++));
		po.setActiveDate(rs.getDate(index++));
		po.setInactiveDate(rs.getDate(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	/** Reads what a stop made for the route stop takes over from it: its contact person, stop type and delivery fee. */
	private static void readStopSettings(ResultSet rs, RouteStop po) throws SQLException {
		// Reading by name lets this work on queries whose positions differ, such as the one in
		// getAllDeliverySchemesPerStop, as long as the three columns are selected.
		long contactPersonID = rs.getLong("CONTACTPERSON_ID");
		po.setContactPerson(rs.wasNull() ? null : new ContactPerson(contactPersonID));
		po.setStopType(rs.getInt("STOPTYPE"));
		po.setDeliveryFee(rs.getDouble("DELIVERYFEE"));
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
			readStopSettings(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** A stop loaded on its own carries its route (number and description), which its callers name. */
	@Override
	public void loadDetails(RouteStop po) throws ServerArchipelException {
		genericLoad(po.getRoute());
	}

	/** The customer's stop on the route at the delivery point (the latest one), with inactive stops or without; null when there is none. */
	@Override
	public RouteStop getRouteStopForCustRouteDelPoint(long customerID, long routeID, long deliveryPointID, boolean includeInactive)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Because of the equality test, a stop with a null delivery point never matches.
			// Without inactive stops, a stop ending today or earlier by the database clock is left
			// out. Sorting by active date descending makes the first row the latest stop.
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where CUSTOMER_ID = ? and ROUTE_ID = ? and DELIVERYPOINT_ID = ?"
					+ (includeInactive ? "" : " and (INACTIVEDATE is null or INACTIVEDATE > trunc(sysdate))") + " order by ACTIVEDATE desc, ROUTESTOP_ID desc");
			stmt.setLong(1, customerID);
			stmt.setLong(2, routeID);
			stmt.setLong(3, deliveryPointID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				RouteStop routeStop = new RouteStop(rs.getLong(1));
				read(rs, routeStop);
				readStopSettings(rs, routeStop);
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
			// Ordering by stop number makes the first row the one with the lowest stop number when
			// several stops are active on the date.
			stmt = Transaction.getConnection().prepareStatement("select R.ROUTENUMBER, RS.STOPNUMBER, RS.ROUTE_ID from ROUTESTOP RS, ROUTE R "
					+ "where R.ROUTE_ID = RS.ROUTE_ID and RS.CUSTOMER_ID = ? and RS.DELIVERYPOINT_ID = ? and (RS.ACTIVEDATE is null or RS.ACTIVEDATE <= ?) "
					+ "and (RS.INACTIVEDATE is null or RS.INACTIVEDATE > ?) order by RS.STOPNUMBER");
			stmt.setLong(1, customerID);
			stmt.setLong(2, deliveryPointID);
			stmt.setDate(3, deliveryDate);
			stmt.setDate(4, deliveryDate);
			rs = stmt.executeQuery();
			// The list holds the route number and stop number as Integer, then the route id as
			// Long, at indexes 0, 1 and 2.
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

	/**
	 * Route stops are not created through this delegate; moveRouteStop inserts them itself.
	 */
	@Override
	public long create(PreparedStatement stmt, RouteStop po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDRouteStop.create");
	}

	@Override
	public void store(PreparedStatement stmt, RouteStop po, long sysUserID) throws Exception {
		// Binds the STORE placeholders in their order; the timestamp is the server's current time,
		// not the object's.
		int index = 1;
		stmt.setLong(index++, po.getRoute().getID());
		stmt.setLong(index++, po.getCustomer().getID());
		setID(stmt, index++, po.getDeliveryPoint());
		stmt.setInt(index++, po.getStopNumber());
		stmt.setDate(index++, po.getActiveDate());
		stmt.setDate(index++, po.getInactiveDate());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(index++, po.getID());
		// No updated row means the id is not in the table, which is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteStop.getCollection");
	}

	/** The delivery schemes of the customer's active route stops, by day, which mark its delivery days in a date field. */
	@Override
	public ArrayList getCustomerAndDeliverySchemesForDateField(long parentID) throws ServerArchipelException {
		return getAllDeliverySchemesPerStop(parentID, true);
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
				readStopSettings(rs, routeStop);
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
	/** The number of the customer's route stops not ended by today, at the delivery point and on routes of the plant when given (above 0). */
	public int getNoOfRouteStopsForCustomer(long customerID, long deliveryPointID, long processingPlantID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(customerID, ABSUtil.getTruncSysdate()));
			stmt = prepare("select count(*) from ROUTESTOP RS, ROUTE R where R.ROUTE_ID = RS.ROUTE_ID and RS.CUSTOMER_ID = ?"
					+ " and (RS.INACTIVEDATE is null or RS.INACTIVEDATE > ?)" + onlyIf(deliveryPointID > 0, " and RS.DELIVERYPOINT_ID = ?", values, deliveryPointID)
					+ onlyIf(processingPlantID > 0, " and R.BUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?)", values, processingPlantID),
					values.toArray());
			rs = stmt.executeQuery();
			rs.next();
			return rs.getInt(1);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	/**
	 * The customer's stop on the route with the stop number (any when null), active on the date (any when null), the
	 * lowest stop number first; null when there is none.
	 */
	@Override
	public RouteStop getRouteStopForCustomerForRoute(long customerID, long routeID, Object stopNumber, Date date) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The optional clauses add placeholders, and the running index below binds the values
			// in the same order. With a stop number and a date, the parameters are customer,
			// route, stop number, date and date.
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where CUSTOMER_ID = ? and ROUTE_ID = ?"
					+ (stopNumber != null ? " and STOPNUMBER = ?" : "")
					+ (date != null ? " and (ACTIVEDATE is null or ACTIVEDATE <= ?) and (INACTIVEDATE is null or INACTIVEDATE > ?)" : "")
					+ " order by STOPNUMBER, ROUTESTOP_ID");
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, routeID);
			if (stopNumber != null) {
				// setObject leaves the SQL type of the stop number to the driver, since it is
				// passed as Object.
				stmt.setObject(index++, stopNumber);
			}
			if (date != null) {
				stmt.setDate(index++, date);
				stmt.setDate(index++, date);
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				RouteStop routeStop = new RouteStop(rs.getLong(1));
				read(rs, routeStop);
				readStopSettings(rs, routeStop);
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

	@Override
	/**
	 * The route stops of the route control's route active on the date, at customers with the invoice frequency (any
	 * when none is given) that the business unit invoices an activity of, with their customers loaded for invoicing; as in the
	 * three-argument form, the stop of the route control stands where the system user would (callers read it there).
	 */
	public ArrayList<RouteStop> getRouteStopsAtCustomersToInvoice(RouteControl routeControl, Date date, BusinessUnit businessUnit,
			InvoiceFrequency invoiceFrequency, boolean sortOnCustomerNumber) throws ServerArchipelException {
		ArrayList<RouteStop> routeStops = new ArrayList<RouteStop>();
		// -1 stands for "no invoice frequency" and keeps the filter out of the query.
		long invoiceFrequencyID = invoiceFrequency == null ? -1 : invoiceFrequency.getID();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(routeControl.getID(), date, date));
			// The frequency filter is added before the business unit is added to the values,
			// because its placeholder comes before the exists subquery's in the text.
			String ofInvoiceFrequency = onlyIf(invoiceFrequencyID != -1, " and C.INVOICEFREQUENCY_ID = ?", values, invoiceFrequencyID);
			values.add(businessUnit.getID());
			// Unlike the other queries, a stop with a null active date does not match here, and a
			// stop whose inactive date equals the date still does. Column 8 is the lowest stop id
			// of the route control for that route stop; with no such stop it reads as 0.
			stmt = prepare("select RS.ROUTESTOP_ID, RS.ROUTE_ID, RS.CUSTOMER_ID, RS.DELIVERYPOINT_ID, RS.STOPNUMBER, RS.ACTIVEDATE, RS.INACTIVEDATE,"
					+ " (select min(S.STOP_ID) from STOP S where S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID and S.ROUTESTOP_ID = RS.ROUTESTOP_ID), RS.TIMESTAMP"
					+ " from ROUTESTOP RS, ROUTECONTROL RC, CUSTOMER C where RC.ROUTECONTROL_ID = ? and RS.ROUTE_ID = RC.ROUTE_ID and C.CUSTOMER_ID = RS.CUSTOMER_ID"
					+ " and RS.ACTIVEDATE <= ? and (RS.INACTIVEDATE is null or RS.INACTIVEDATE >= ?)" + ofInvoiceFrequency
					+ " and exists (select 1 from CUSTOMERACTIVITIES CA where CA.CUSTOMER_ID = RS.CUSTOMER_ID and CA.INVOICEBUSINESSUNIT_ID = ?)"
					+ (sortOnCustomerNumber ? " order by C.CUSTOMERNUMBER, RS.STOPNUMBER" : " order by RS.STOPNUMBER, C.CUSTOMERNUMBER"), values.toArray());
			rs = stmt.executeQuery();
			while (rs.next()) {
				RouteStop routeStop = new RouteStop(rs.getLong(1));
				// readStopSettings is not called, because these columns do not include contact
				// person, stop type or fee.
				read(rs, routeStop);
				routeStops.add(routeStop);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Customers are loaded after the statement is closed, one extra load per route stop.
		for (RouteStop routeStop : routeStops) {
			Main.getBean(IPDCustomer.class).loadCustomerInfoForInvoice(routeStop.getCustomer());
		}
		return routeStops;
	}

	/** The stops of the route control at customers that the business unit invoices, with the customers loaded for invoicing (debtor and invoice frequency). */
	@Override
	public ArrayList getRouteStopsAtCustomersToInvoice(RouteControl routeControl, BusinessUnit businessUnit, boolean sortOnCustomerNumber) throws ServerArchipelException {
		ArrayList<RouteStop> routeStops = new ArrayList<RouteStop>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only stops that have a route stop are returned, because of the inner join. Column 5
			// is the stop's own number, not the route stop's, so read puts the stop number of the
			// route control on the object.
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
			Main.getBean(IPDCustomer.class).loadCustomerInfoForInvoice(routeStop.getCustomer());
		}
		return routeStops;
	}

	/**
	 * Counts the customer's route stops on a route that drives on the given day of the week and is
	 * active on the date; -1 for the route or the stop number leaves that filter out. The day is
	 * passed by the caller, not derived from the date.
	 */
	@Override
	public boolean checkIfExistsRouteStop(long routeID, Date date, int stopNumber, long customerID, int dayOfWeek) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(customerID, dayOfWeek, date, date));
			stmt = prepare("select count(*) from ROUTESTOP RS, ROUTE R where R.ROUTE_ID = RS.ROUTE_ID and RS.CUSTOMER_ID = ?"
					+ " and R.DAYOFWEEK = ? and RS.ACTIVEDATE <= ? and (RS.INACTIVEDATE is null or RS.INACTIVEDATE > ?)"
					+ onlyIf(routeID != -1, " and RS.ROUTE_ID = ?", values, routeID) + onlyIf(stopNumber != -1, " and RS.STOPNUMBER = ?", values, stopNumber), values.toArray());
			rs = stmt.executeQuery();
			// A count query has one row; the check on next only guards the read.
			return rs.next() && rs.getInt(1) > 0;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	/**
	 * Returns the customer's route stop on a route driving on the date's weekday, active on that
	 * date, with the lowest stop number. It is filtered by delivery point and by the routes of the
	 * plant's business units when those are above 0. It carries the id of its first stop on a
	 * route control driven that day.
	 */
	@Override
	public RouteStop getRouteStopForCustomerOnDate(long customerID, long deliveryPointID, long plantID, Date date) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The date comes first because the subquery in the select list holds the first
			// placeholder, before those of the where clause.
			ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(date, customerID, ABSUtil.getABSDayOfWeek(date), date, date));
			stmt = prepare("select RS.ROUTESTOP_ID, RS.ROUTE_ID, RS.CUSTOMER_ID, RS.DELIVERYPOINT_ID, RS.STOPNUMBER,"
					+ " RS.ACTIVEDATE, RS.INACTIVEDATE, RS.SYSTEMUSER_ID, RS.TIMESTAMP, RS.CONTACTPERSON_ID, RS.STOPTYPE, RS.DELIVERYFEE,"
					+ " (select min(S.STOP_ID) from STOP S, ROUTECONTROL RC where S.ROUTESTOP_ID = RS.ROUTESTOP_ID and RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID"
					+ " and RC.DRIVINGDATE = ?) STOP_ID from ROUTESTOP RS, ROUTE R where R.ROUTE_ID = RS.ROUTE_ID"
					+ " and RS.CUSTOMER_ID = ? and R.DAYOFWEEK = ? and (RS.ACTIVEDATE is null or RS.ACTIVEDATE <= ?)"
					+ " and (RS.INACTIVEDATE is null or RS.INACTIVEDATE > ?)" + onlyIf(deliveryPointID > 0, " and RS.DELIVERYPOINT_ID = ?", values, deliveryPointID)
					+ onlyIf(plantID > 0, " and R.BUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?)", values, plantID) + " order by RS.STOPNUMBER",
					values.toArray());
			rs = stmt.executeQuery();
			if (rs.next()) {
				RouteStop routeStop = new RouteStop(rs.getLong(1));
				read(rs, routeStop);
				readStopSettings(rs, routeStop);
				// STOP_ID is read by its alias. A stop with no stop on that day reads as 0.
				routeStop.setStopID(rs.getLong("STOP_ID"));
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

	/**
	 * The delivery schemes of the customer's route stops, one for each stop and day, with their stop and its route;
	 * only the stops not ended by today when onlyActive. A stop is active when its active date has come and its
	 * inactive date has not, active in the future when its active date is still to come.
	 */
	@Override
	public ArrayList<DeliverySchemesPerStop> getAllDeliverySchemesPerStop(long customerID, boolean onlyActive) throws ServerArchipelException {
		ArrayList<DeliverySchemesPerStop> result = new ArrayList<DeliverySchemesPerStop>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// ROUTE_ID through TIMESTAMP sit at positions 2 to 9 as in SELECT, so read can map
			// them; the route stop id is therefore moved to column 10. A route stop with schemes
			// on several days yields one row, and one RouteStop object, for each day.
			stmt = Transaction.getConnection().prepareStatement("select D.DELIVERYSCHEMESPERSTOP_ID, RS.ROUTE_ID, RS.CUSTOMER_ID, RS.DELIVERYPOINT_ID,"
					+ " RS.STOPNUMBER, RS.ACTIVEDATE, RS.INACTIVEDATE, RS.SYSTEMUSER_ID, RS.TIMESTAMP, RS.ROUTESTOP_ID, RS.MOVEDROUTESTOP_ID,"
					+ " R.ROUTENUMBER, D.DAY_ID, D.DELIVERYSCHEME, RS.CONTACTPERSON_ID, RS.STOPTYPE, RS.DELIVERYFEE,"
					+ " (select CP.NAME from CONTACTPERSON CP where CP.CONTACTPERSON_ID = RS.CONTACTPERSON_ID) CONTACTPERSONNAME from DELIVERYSCHEMESPERSTOP D, ROUTESTOP RS, ROUTE R"
					+ " where RS.ROUTESTOP_ID = D.ROUTESTOP_ID and R.ROUTE_ID = RS.ROUTE_ID and RS.CUSTOMER_ID = ?"
					+ (onlyActive ? " and (RS.INACTIVEDATE is null or RS.INACTIVEDATE > trunc(sysdate))" : "")
					+ " order by D.DAY_ID, R.ROUTENUMBER, RS.STOPNUMBER");
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			// Active and future flags are computed against the application server's date, while
			// the onlyActive filter uses the database's date.
			Date today = new Date(System.currentTimeMillis());
			while (rs.next()) {
				RouteStop routeStop = new RouteStop(rs.getLong(10));
				read(rs, routeStop);
				long movedRouteStopID = rs.getLong(11);
				routeStop.setMovedRouteStop(rs.wasNull() ? null : new RouteStop(movedRouteStopID));
				routeStop.getRoute().setRouteNumber(rs.getInt(12));
				readStopSettings(rs, routeStop);
				if (routeStop.getContactPerson() != null) {
					routeStop.getContactPerson().setName(rs.getString("CONTACTPERSONNAME"));
				}
				// Example with today's date: a stop whose active date is tomorrow is not started,
				// so it is inactive and active in the future. A stop started earlier whose
				// inactive date is today is neither active nor in the future.
				boolean started = routeStop.getActiveDate() == null || ABSUtil.compareSQLDates(routeStop.getActiveDate(), today) <= 0;
				routeStop.setActive(started && (routeStop.getInactiveDate() == null || ABSUtil.compareSQLDates(routeStop.getInactiveDate(), today) > 0));
				routeStop.setActiveFuture(!started);
				DeliverySchemesPerStop dsps = new DeliverySchemesPerStop(rs.getLong(1));
				dsps.setRouteStop(routeStop);
				dsps.setDay(new Day(rs.getLong(13)));
				dsps.setDeliveryscheme(rs.getString(14));
				dsps.setDbFlag('X');
				result.add(dsps);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** How many delivery schemes of the customer's route stops, other than this one, fall on the day. */
	@Override
	public int getNoOfOtherDeliverySchemesPerStopOnDay(long customerID, long deliverySchemesPerStopID, long dayID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The given scheme is excluded, so a scheme being edited does not count itself on its
			// own day.
			stmt = Transaction.getConnection().prepareStatement("select count(*) from DELIVERYSCHEMESPERSTOP D, ROUTESTOP RS"
					+ " where RS.ROUTESTOP_ID = D.ROUTESTOP_ID and RS.CUSTOMER_ID = ? and D.DAY_ID = ? and D.DELIVERYSCHEMESPERSTOP_ID <> ?");
			stmt.setLong(1, customerID);
			stmt.setLong(2, dayID);
			stmt.setLong(3, deliverySchemesPerStopID);
			rs = stmt.executeQuery();
			rs.next();
			return rs.getInt(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	/** Removes the delivery scheme of a route stop, and the stop itself once no delivery scheme is left on it. */
	@Override
	public void removeDeliverySchemesPerStop(long deliverySchemesPerStopID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The route stop id is read before the delete, since the scheme's row is the only link
			// to it shown here.
			stmt = Transaction.getConnection().prepareStatement("select ROUTESTOP_ID from DELIVERYSCHEMESPERSTOP where DELIVERYSCHEMESPERSTOP_ID = ?");
			stmt.setLong(1, deliverySchemesPerStopID);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			long routeStopID = rs.getLong(1);
			// rs is set to null so the finally block does not close it a second time; stmt is
			// reassigned before each new statement.
			DbUtils.close(rs, stmt);
			rs = null;
			stmt = Transaction.getConnection().prepareStatement("delete from DELIVERYSCHEMESPERSTOP where DELIVERYSCHEMESPERSTOP_ID = ?");
			stmt.setLong(1, deliverySchemesPerStopID);
			stmt.executeUpdate();
			DbUtils.close(stmt);
			// The route stop is removed only when no scheme is left on it. For a stop with Monday
			// and Thursday schemes, removing Monday keeps the stop, and removing Thursday
			// afterwards deletes it.
			stmt = Transaction.getConnection().prepareStatement("delete from ROUTESTOP where ROUTESTOP_ID = ?"
					+ " and not exists (select 1 from DELIVERYSCHEMESPERSTOP where ROUTESTOP_ID = ?)");
			stmt.setLong(1, routeStopID);
			stmt.setLong(2, routeStopID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * The return route stop of a route stop: the customer's stop at the same delivery point on another route that is
	 * not ended by today; null when there is none.
	 */
	@Override
	public RouteStop getRouteStopForReturnRoute(RouteStop routeStop) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The delivery points are compared so that two null delivery points also match. Only
			// the inactive date is checked, so a stop that starts in the future counts too. The
			// lowest route number, then stop number, wins.
			stmt = Transaction.getConnection().prepareStatement("select RS.ROUTESTOP_ID, RS.ROUTE_ID, RS.CUSTOMER_ID, RS.DELIVERYPOINT_ID, RS.STOPNUMBER,"
					+ " RS.ACTIVEDATE, RS.INACTIVEDATE, RS.SYSTEMUSER_ID, RS.TIMESTAMP, R.ROUTENUMBER from ROUTESTOP RS, ROUTE R, ROUTESTOP S"
					+ " where S.ROUTESTOP_ID = ? and R.ROUTE_ID = RS.ROUTE_ID and RS.CUSTOMER_ID = ? and RS.ROUTE_ID <> S.ROUTE_ID"
					+ " and (RS.DELIVERYPOINT_ID = S.DELIVERYPOINT_ID or (RS.DELIVERYPOINT_ID is null and S.DELIVERYPOINT_ID is null))"
					+ " and (RS.INACTIVEDATE is null or RS.INACTIVEDATE > trunc(sysdate)) order by R.ROUTENUMBER, RS.STOPNUMBER");
			stmt.setLong(1, routeStop.getID());
			stmt.setLong(2, routeStop.getCustomer().getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				RouteStop returnRouteStop = new RouteStop(rs.getLong(1));
				read(rs, returnRouteStop);
				returnRouteStop.getRoute().setRouteNumber(rs.getInt(10));
				returnRouteStop.setDbFlag('X');
				return returnRouteStop;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Moves the route stop to the stop number on the route with this number from the move date on: the stop ends on
	 * that date and names the new stop, which starts on it at the same customer and delivery point with the same
	 * delivery schemes. The new stop's id; a route number that no route has is refused.
	 */
	@Override
	public long moveRouteStop(long routeStopID, int routeNumber, int stopNumber, Date moveDate) throws ServerArchipelException {
		long sysUserID = getSysUserID();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// If several routes share the number, the first row returned is used; a number that no
			// route has is reported as NO_DATA_FOUND.
			stmt = con.prepareStatement("select ROUTE_ID from ROUTE where ROUTENUMBER = ?");
			stmt.setInt(1, routeNumber);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			long routeID = rs.getLong(1);
			DbUtils.close(rs, stmt);
			rs = null;
			long newRouteStopID = getTableNextID(con, "ROUTESTOP");
			// Customer and delivery point are copied from the old stop in the same statement. The
			// new stop starts on the move date and has no inactive date.
			stmt = con.prepareStatement("insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, DELIVERYPOINT_ID, STOPNUMBER, ACTIVEDATE,"
					+ " SYSTEMUSER_ID, TIMESTAMP) select ?, ?, CUSTOMER_ID, DELIVERYPOINT_ID, ?, ?, ?, CURRENT_TIMESTAMP from ROUTESTOP where ROUTESTOP_ID = ?");
			stmt.setLong(1, newRouteStopID);
			stmt.setLong(2, routeID);
			stmt.setInt(3, stopNumber);
			stmt.setDate(4, moveDate);
			stmt.setLong(5, sysUserID);
			stmt.setLong(6, routeStopID);
			stmt.executeUpdate();
			DbUtils.close(stmt);
			stmt = con.prepareStatement("select DAY_ID, DELIVERYSCHEME from DELIVERYSCHEMESPERSTOP where ROUTESTOP_ID = ?");
			stmt.setLong(1, routeStopID);
			rs = stmt.executeQuery();
			// Each copied scheme gets its own new id. The inner finally closes this second
			// statement even when an insert fails, since the outer finally only closes rs and
			// stmt.
			PreparedStatement insert = con.prepareStatement("insert into DELIVERYSCHEMESPERSTOP (DELIVERYSCHEMESPERSTOP_ID, ROUTESTOP_ID, DAY_ID,"
					+ " DELIVERYSCHEME, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, CURRENT_TIMESTAMP)");
			try {
				while (rs.next()) {
					insert.setLong(1, getTableNextID(con, "DELIVERYSCHEMESPERSTOP"));
					insert.setLong(2, newRouteStopID);
					insert.setLong(3, rs.getLong(1));
					insert.setString(4, rs.getString(2));
					insert.setLong(5, sysUserID);
					insert.executeUpdate();
				}
			} finally {
				DbUtils.close(insert);
			}
			DbUtils.close(rs, stmt);
			rs = null;
			// The old stop is ended only after the new one and its schemes exist, so the id it
			// points to is already there. Because active checks require the inactive date to be
			// after the date, on the move date only the new stop is active, and on the day before
			// only the old one.
			stmt = con.prepareStatement("update ROUTESTOP set INACTIVEDATE = ?, MOVEDROUTESTOP_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = CURRENT_TIMESTAMP"
					+ " where ROUTESTOP_ID = ?");
			stmt.setDate(1, moveDate);
			stmt.setLong(2, newRouteStopID);
			stmt.setLong(3, sysUserID);
			stmt.setLong(4, routeStopID);
			stmt.executeUpdate();
			return newRouteStopID;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when the exception handler returns instead of throwing.
		return -1;
	}
}
