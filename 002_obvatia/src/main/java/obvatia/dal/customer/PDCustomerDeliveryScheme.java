/*
 * Reads and writes the days on which a customer is delivered in each delivery scheme, with plain
 * JDBC over CUSTOMERDELIVERYSCHEME joined to DELIVERYSCHEME, and returns
 * CustomerDeliverySchemePerWeek objects whose day lists are filled row by row. Every read follows
 * one pattern: optional where clauses are appended to the SQL and their parameters are bound with
 * a running index in the same order, SQL errors go to ExceptionHandlerServer, and the result set
 * and statement are closed in finally. Writes use the inherited selectValue and update helpers.
 * storeCustomerDeliverySchemes replaces one scheme's days and links route stops to the scheme code
 * through DELIVERYSCHEMESPERSTOP, creating new stops with createRouteStop. loadAllInfo reads those
 * links back and loads each stop through pdRouteStop.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerDeliveryScheme;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.delivery.RouteStop;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The delivery days of the customers (table CUSTOMERDELIVERYSCHEME: a customer is delivered on a day of
 * the week, 1 Monday to 7 Sunday, in the weeks of a delivery scheme, DELIVERYSCHEME: every FREQUENCY
 * weeks from OFFSETWEEK on), for a plant; a suspended day is not delivered.
 */
@Repository
public class PDCustomerDeliveryScheme extends PDPOChild<CustomerDeliveryScheme> implements IPDCustomerDeliveryScheme {

	/**
	 * Used only by storeDeliveryDays, which hands the delivery days of a type straight to it.
	 */
	private IPDCustomer pdCustomer;

	/**
	 * Used only by loadAllInfo with loadRouteStops, to fill each route stop found for a scheme.
	 */
	private IPDRouteStop pdRouteStop;

	/**
	 * A plant of -1 drops the plant filter, so schemes on the day in every plant are returned.
	 */
	public ArrayList getCustomerDeliverySchemeForDay(long customerId, int dayOfWeek, boolean onlyNotSuspended) throws ServerArchipelException {
		return getCustomerDeliverySchemeForDay(customerId, dayOfWeek, onlyNotSuspended, -1L);
	}

	/** The delivery schemes in which the customer is delivered on the day of the week (of the plant, unless -1), by frequency. */
	public ArrayList getCustomerDeliverySchemeForDay(long customerId, int dayOfWeek, boolean onlyNotSuspended, long plantId) throws ServerArchipelException {
		// Stays empty when the customer has no matching day; it is never null.
		ArrayList schemes = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A null SUSPENDED counts as not suspended. Sorting by FREQUENCY puts the scheme with
			// the fewest weeks between deliveries first, which
			// getMaxFreqCustomerDeliverySchemeForDay relies on, and the id breaks ties so the
			// order is stable.
			stmt = Transaction.getConnection().prepareStatement("select DS.DELIVERYSCHEME_ID, DS.CODE, DS.FREQUENCY, DS.OFFSETWEEK"
					+ " from CUSTOMERDELIVERYSCHEME CDS join DELIVERYSCHEME DS on DS.DELIVERYSCHEME_ID = CDS.DELIVERYSCHEME_ID"
					+ " where CDS.CUSTOMER_ID = ? and CDS.DAY_ID = ?" + (onlyNotSuspended ? " and (CDS.SUSPENDED is null or CDS.SUSPENDED = ?)" : "")
					+ (plantId != -1L ? " and CDS.PLANT_ID = ?" : "") + " order by DS.FREQUENCY, DS.DELIVERYSCHEME_ID");
			// The index follows the clauses that were appended. With onlyNotSuspended and plant 5,
			// the customer is bound at 1, the day at 2, 0 at 3 and 5 at 4; without
			// onlyNotSuspended the plant moves to 3.
			int index = 1;
			stmt.setLong(index++, customerId);
			stmt.setInt(index++, dayOfWeek);
			if (onlyNotSuspended) {
				stmt.setInt(index++, 0);
			}
			if (plantId != -1L) {
				// The plant is always the last parameter, so the index is not advanced.
				stmt.setLong(index, plantId);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Customer and day are fixed by the query, so each row is a separate scheme, and
				// its day list holds only the requested day.
				CustomerDeliverySchemePerWeek scheme = new CustomerDeliverySchemePerWeek(rs.getLong(1));
				scheme.setCode(rs.getString(2));
				scheme.setFrequency(rs.getInt(3));
				scheme.setOffsetWeek(rs.getInt(4));
				ArrayList days = new ArrayList();
				days.add(new Day(dayOfWeek));
				scheme.setAllDays(days);
				schemes.add(scheme);
			}
		} catch (SQLException e) {
			// If the handler returns instead of throwing, the caller gets the schemes read before
			// the error.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return schemes;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, CustomerDeliveryScheme po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCustomerDeliveryScheme.create");
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, CustomerDeliveryScheme po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCustomerDeliveryScheme.store");
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The parent of a customer delivery scheme is its customer, so loadAll is called with a
		// customer id.
		return ((CustomerDeliveryScheme) po).getCustomerID();
	}

	@Override
	public ArrayList loadAll(long parentID) throws ServerArchipelException {
		// Reads the same data as loadAllInfo(long): every scheme, with only its days that are not
		// suspended.
		return load(parentID, false, -1);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerDeliveryScheme po) throws Exception {
		throw new UnsupportedOperationException("PDCustomerDeliveryScheme.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerDeliveryScheme.getCollection");
	}

	public void removeCustomerDeliveryScheme(long customerId, long deliverySchemeId, long dayId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerDeliveryScheme.removeCustomerDeliveryScheme");
	}

	/**
	 * The customer's days of the delivery scheme become the days of the list (for the plant of the current business
	 * unit). Each route stop of a day flagged 'I' is created (active from dateActive where it has no active date), and
	 * each route stop of a day not flagged 'D' delivers the scheme on that day. True when a route stop was created.
	 */
	public boolean storeCustomerDeliverySchemes(long customerId, long deliverySchemeId, ArrayList customerDeliverySchemes, boolean noMessageWhenSaving, Date dateActive) throws ServerArchipelException {
		boolean routeStopCreated = false;
		// plantID stays null when there is no session, no current business unit or no plant, and
		// the inserted rows then get a null PLANT_ID. The plant id is boxed so that update can
		// bind either a value or null.
		Object plantID = getSession() != null && getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null
				? Long.valueOf(getSession().getCurrentBusinessUnit().getPlant().getID()) : null;
		// The code is read once, because DELIVERYSCHEMESPERSTOP links a stop to a scheme by its
		// CODE, not by its id.
		Object code = selectValue("select CODE from DELIVERYSCHEME where DELIVERYSCHEME_ID = ?", deliverySchemeId);
		// Deleting first makes the list replace the customer's days in this scheme, so an empty
		// list leaves none. Links in DELIVERYSCHEMESPERSTOP are not touched by this delete.
		update("delete from CUSTOMERDELIVERYSCHEME where CUSTOMER_ID = ? and DELIVERYSCHEME_ID = ?", customerId, deliverySchemeId);
		for (Object element : customerDeliverySchemes) {
			CustomerDeliveryScheme customerDeliveryScheme = (CustomerDeliveryScheme) element;
			long dayID = customerDeliveryScheme.getDay().getID();
			// Every day is written as not suspended (0) with the current user and the JVM time. A
			// day that appears twice in the list is inserted twice.
			update("insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, PLANT_ID, SUSPENDED, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?)",
					customerId, deliverySchemeId, dayID, plantID, 0, getSysUserID(), new Timestamp(System.currentTimeMillis()));
			// A day without a route list gets only its CUSTOMERDELIVERYSCHEME row.
			if (customerDeliveryScheme.getAllRoutes() == null) {
				continue;
			}
			for (Object route : customerDeliveryScheme.getAllRoutes()) {
				RouteStop routeStop = (RouteStop) route;
				// Stops flagged 'D' are neither created nor linked, and any links they already
				// have stay as they are.
				if (routeStop.getDbFlag() == 'D') {
					continue;
				}
				long routeStopID = routeStop.getID();
				// The new id is set back on the RouteStop, so the caller's object refers to the
				// row just created.
				if (routeStop.getDbFlag() == 'I') {
					routeStopID = createRouteStop(customerId, routeStop, dateActive);
					routeStop.setID(routeStopID);
					routeStopCreated = true;
				}
				// The check keeps a stop from being linked twice to the same day and scheme code.
				// For example, saving the same list again adds no new DELIVERYSCHEMESPERSTOP rows.
				if (selectValue("select 1 from DELIVERYSCHEMESPERSTOP where ROUTESTOP_ID = ? and DAY_ID = ? and DELIVERYSCHEME = ?", routeStopID, dayID, code) == null) {
					update("insert into DELIVERYSCHEMESPERSTOP (DELIVERYSCHEMESPERSTOP_ID, ROUTESTOP_ID, DAY_ID, DELIVERYSCHEME, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?)",
							nextID("DELIVERYSCHEMESPERSTOP"), routeStopID, dayID, code, getSysUserID(), new Timestamp(System.currentTimeMillis()));
				}
			}
		}
		return routeStopCreated;
	}

	/** Creates the customer's route stop (ROUTESTOP), active from the date where it has no active date of its own; returns its id. */
	private long createRouteStop(long customerId, RouteStop routeStop, Date dateActive) throws ServerArchipelException {
		// The id is taken from the table's next id before the insert, and it is both used and
		// returned.
		long id = nextID("ROUTESTOP");
		// A missing delivery point is written as NULL. An own active date wins over dateActive, so
		// a stop with no active date and dateActive set to some day starts on that day.
		update("insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, DELIVERYPOINT_ID, STOPNUMBER, ACTIVEDATE, INACTIVEDATE, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?)", id, routeStop.getRoute().getID(), customerId,
				routeStop.getDeliveryPoint() != null ? Long.valueOf(routeStop.getDeliveryPoint().getID()) : null, routeStop.getStopNumber(),
				routeStop.getActiveDate() != null ? routeStop.getActiveDate() : dateActive, routeStop.getInactiveDate(), getSysUserID(),
				new Timestamp(System.currentTimeMillis()));
		return id;
	}

	/**
	 * Wraps getTableNextID on the current transaction's connection. If the handler returns after
	 * an SQLException, 0 is returned as the id.
	 */
	private long nextID(String table) throws ServerArchipelException {
		try {
			return getTableNextID(Transaction.getConnection(), table);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		}
	}

	public CustomerDeliverySchemePerWeek getCustomerDeliverySchemePerWeek( long customerId, long deliverySchemeId) throws ServerArchipelException {
		// Without the flag, suspended days are included too.
		return getCustomerDeliverySchemePerWeek(customerId, deliverySchemeId, false);
	}

	public void deleteCustomerDeliverySchemes(long customerId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerDeliveryScheme.deleteCustomerDeliverySchemes");
	}

	public void deleteCustomerDeliverySchemesForOneCustomer( long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerDeliveryScheme.deleteCustomerDeliverySchemesForOneCustomer");
	}

	public void deleteCustomerDeliveryDays(long customerId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerDeliveryScheme.deleteCustomerDeliveryDays");
	}

	public void deleteRouteStops(long customerId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerDeliveryScheme.deleteRouteStops");
	}

	public void deleteRouteStops(long customerId, long plantId, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerDeliveryScheme.deleteRouteStops");
	}

	public void cleanCustomerAndDepartmentDeliveryDays(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerDeliveryScheme.cleanCustomerAndDepartmentDeliveryDays");
	}

	/** The customer's delivery scheme that delivers it most often (the fewest weeks apart) on the day of the week, not suspended; null when none does. */
	public DeliveryScheme getMaxFreqCustomerDeliverySchemeForDay(long customerId, int dayOfWeek) throws ServerArchipelException {
		// The query's order by FREQUENCY makes the first element the most frequent scheme. It is a
		// CustomerDeliverySchemePerWeek returned as a DeliveryScheme, and it may come from any
		// plant.
		ArrayList schemes = getCustomerDeliverySchemeForDay(customerId, dayOfWeek, true);
		return schemes.isEmpty() ? null : (DeliveryScheme) schemes.get(0);
	}

	/** The customer's delivery days of the type (1 the delivery scheme's, 2 the linen's) become the days of the list; the days hold no scheme of their own. */
	public void storeDeliveryDays(long customerId, long deliverySchemeId, int typeOfDeliveryDay, ArrayList deliveryDays) throws ServerArchipelException {
		// deliverySchemeId is not passed on.
		pdCustomer.storeDeliveryDays(customerId, typeOfDeliveryDay, deliveryDays);
	}

	/** The delivery schemes that the customer is delivered in, by frequency, each with its days of the week that are not suspended, by day. */
	public ArrayList loadAllInfo(long customerId) throws ServerArchipelException {
		// Reads the same data as loadAll(long).
		return load(customerId, false, -1);
	}

	/**
	 * The customer's delivery schemes, by frequency, each with its days of the week (the suspended ones too when asked;
	 * only the day of the week unless it is -1), by day.
	 */
	private ArrayList load(long customerId, boolean includeSuspended, int dayOfWeek) throws ServerArchipelException {
		ArrayList schemes = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Rows are sorted by scheme id within FREQUENCY, so all rows of one scheme come
			// together. The grouping loop below depends on this; sorting by FREQUENCY alone could
			// split a scheme into two entries.
			stmt = Transaction.getConnection().prepareStatement("select DS.DELIVERYSCHEME_ID, DS.CODE, DS.FREQUENCY, DS.OFFSETWEEK, DS.DEFAULTVALUE, CDS.DAY_ID"
					+ " from CUSTOMERDELIVERYSCHEME CDS join DELIVERYSCHEME DS on DS.DELIVERYSCHEME_ID = CDS.DELIVERYSCHEME_ID"
					+ " where CDS.CUSTOMER_ID = ?" + (includeSuspended ? "" : " and (CDS.SUSPENDED is null or CDS.SUSPENDED = ?)") + (dayOfWeek != -1 ? " and CDS.DAY_ID = ?" : "")
					+ " order by DS.FREQUENCY, DS.DELIVERYSCHEME_ID, CDS.DAY_ID");
			// The index example holds here too: with the suspended filter and day 3, the customer
			// is bound at 1, 0 at 2 and 3 at 3.
			int index = 1;
			stmt.setLong(index++, customerId);
			if (!includeSuspended) {
				stmt.setInt(index++, 0);
			}
			if (dayOfWeek != -1) {
				stmt.setInt(index, dayOfWeek);
			}
			rs = stmt.executeQuery();
			// Holds the scheme whose rows are being read, and starts a new one when the id
			// changes.
			CustomerDeliverySchemePerWeek scheme = null;
			while (rs.next()) {
				// Rows (A, day 1), (A, day 3), (B, day 2) give scheme A with days 1 and 3 and
				// scheme B with day 2.
				if (scheme == null || scheme.getID() != rs.getLong(1)) {
					scheme = new CustomerDeliverySchemePerWeek(rs.getLong(1));
					scheme.setCode(rs.getString(2));
					scheme.setFrequency(rs.getInt(3));
					scheme.setOffsetWeek(rs.getInt(4));
					// Only DEFAULTVALUE 1 marks the default scheme. A NULL is read as 0, so it
					// does not.
					scheme.setDefault(rs.getInt(5) == 1);
					scheme.setAllDays(new ArrayList());
					schemes.add(scheme);
				}
				// Days arrive sorted by DAY_ID, so each scheme's list is in day order.
				scheme.getAllDays().add(new Day(rs.getInt(6)));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return schemes;
	}

	/**
	 * The customer's delivery schemes, by frequency, each with its days of the week that are not suspended; with
	 * loadRouteStops each with the customer's route stops, active on the date, that deliver it.
	 */
	public ArrayList loadAllInfo(long customerId, boolean loadRouteStops, Date deliveryDate) throws ServerArchipelException {
		// Days come without the suspended ones. Without loadRouteStops the route list of each
		// scheme is never set.
		ArrayList schemes = load(customerId, false, -1);
		if (loadRouteStops) {
			for (Object element : schemes) {
				CustomerDeliverySchemePerWeek scheme = (CustomerDeliverySchemePerWeek) element;
				ArrayList routeStops = new ArrayList();
				// A stop counts when its ACTIVEDATE is on or before the delivery date and its
				// INACTIVEDATE is after it. A stop inactivated on the delivery date itself is left
				// out. distinct lists a stop once even when it is linked on several days.
				for (Object id : selectColumn("select distinct RS.ROUTESTOP_ID from ROUTESTOP RS, DELIVERYSCHEMESPERSTOP D where D.ROUTESTOP_ID = RS.ROUTESTOP_ID"
						+ " and RS.CUSTOMER_ID = ? and D.DELIVERYSCHEME = ? and (RS.ACTIVEDATE is null or RS.ACTIVEDATE <= ?) and (RS.INACTIVEDATE is null or RS.INACTIVEDATE > ?)"
						+ " order by RS.ROUTESTOP_ID", customerId, scheme.getCode(), deliveryDate, deliveryDate)) {
					// The id is read as a Number because the driver's type for the column is not
					// fixed. Each stop then costs one load through pdRouteStop.
					RouteStop routeStop = new RouteStop(((Number) id).longValue());
					pdRouteStop.load(routeStop);
					routeStops.add(routeStop);
				}
				scheme.setAllRoutes(routeStops);
			}
		}
		return schemes;
	}

	public ArrayList loadAllDeliveryDays(long customerId, long deliverySchemeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerDeliveryScheme.loadAllDeliveryDays");
	}

	public boolean existsOtherSchemeWithDelivery(long customerId, long deliverySchemeId, int dayOfWeek) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerDeliveryScheme.existsOtherSchemeWithDelivery");
	}

	public boolean existsOtherDayWithDelivery(long customerId, long deliverySchemeId, int dayOfWeek) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerDeliveryScheme.existsOtherDayWithDelivery");
	}

	public void deleteCustomerDeliverySchemesWithoutRouteStop(long customerId, long plantId, String activeDays) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerDeliveryScheme.deleteCustomerDeliverySchemesWithoutRouteStop");
	}

	public ArrayList loadAll(long customerId, boolean includeSuspended) throws ServerArchipelException {
		// With includeSuspended, suspended days are returned as well.
		return load(customerId, includeSuspended, -1);
	}

	public ArrayList loadAll(long customerId, boolean includeSuspended, int dayOfWeek) throws ServerArchipelException {
		// A dayOfWeek of -1 returns every day.
		return load(customerId, includeSuspended, dayOfWeek);
	}

	public int getNextDeliveryDay(long customerId, long plantId, int departmentId, int day) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerDeliveryScheme.getNextDeliveryDay");
	}

	/**
	 * Whether the customer's delivery scheme delivers it on the day of the week (not suspended), and, where the customer
	 * keeps delivery days of the type of merchandise (CUSTOMERDELIVERYDAY.TYPEOFDELIVERYDAY), on one of those.
	 */
	public boolean isCustomerDeliveredOnDay(long customerId, long deliverySchemeId, int typeOfMerchandise, int dayId) throws ServerArchipelException {
		// A customer with no delivery days of the type is decided by the scheme day alone;
		// otherwise the day must also be one of those days. For example, with type 2 days on
		// Monday and Thursday, a scheme day on Tuesday gives false and one on Monday gives true.
		// With no type 2 days at all, Tuesday gives true.
		return selectValue("select 1 from CUSTOMERDELIVERYSCHEME CDS where CDS.CUSTOMER_ID = ? and CDS.DELIVERYSCHEME_ID = ? and CDS.DAY_ID = ? and (CDS.SUSPENDED is null or CDS.SUSPENDED = ?)"
				+ " and (not exists (select 1 from CUSTOMERDELIVERYDAY D where D.CUSTOMER_ID = CDS.CUSTOMER_ID and D.TYPEOFDELIVERYDAY = ?)"
				+ " or exists (select 1 from CUSTOMERDELIVERYDAY D where D.CUSTOMER_ID = CDS.CUSTOMER_ID and D.TYPEOFDELIVERYDAY = ? and D.DAY_ID = CDS.DAY_ID))",
				customerId, deliverySchemeId, dayId, 0, typeOfMerchandise, typeOfMerchandise) != null;
	}

	/** Whether the delivery scheme is one of the customer's. */
	public boolean isCustomerDeliverySchemeDefined(long customerId, long deliverySchemeId) throws ServerArchipelException {
		// Any row counts, whether suspended or not and whatever its plant.
		return selectValue("select 1 from CUSTOMERDELIVERYSCHEME where CUSTOMER_ID = ? and DELIVERYSCHEME_ID = ?", customerId, deliverySchemeId) != null;
	}

	/** The customer's delivery schemes, each once, by frequency. */
	public ArrayList getAllDistinctCustomerDeliverySchemes(long customerId) throws ServerArchipelException {
		ArrayList schemes = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The IN subquery returns each scheme once even when the customer has several days in
			// it. The schemes come as plain DeliverySchemes with no days.
			stmt = Transaction.getConnection().prepareStatement("select DS.DELIVERYSCHEME_ID, DS.CODE, DS.FREQUENCY, DS.OFFSETWEEK from DELIVERYSCHEME DS"
					+ " where DS.DELIVERYSCHEME_ID in (select DELIVERYSCHEME_ID from CUSTOMERDELIVERYSCHEME where CUSTOMER_ID = ?)"
					+ " order by DS.FREQUENCY, DS.DELIVERYSCHEME_ID");
			stmt.setLong(1, customerId);
			rs = stmt.executeQuery();
			while (rs.next()) {
				DeliveryScheme scheme = new DeliveryScheme(rs.getLong(1));
				scheme.setCode(rs.getString(2));
				scheme.setFrequency(rs.getInt(3));
				scheme.setOffsetWeek(rs.getInt(4));
				schemes.add(scheme);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return schemes;
	}

	public String getDeliverySchemeCodeWithHighFreq(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerDeliveryScheme.getDeliverySchemeCodeWithHighFreq");
	}

	/**
	 * The customer's delivery scheme with the days of the week it delivers the customer (getOnlyIfNotSuspended: the
	 * days not suspended); null when the scheme is not one of the customer's.
	 */
	public CustomerDeliverySchemePerWeek getCustomerDeliverySchemePerWeek( long customerId, long deliverySchemeId, boolean getOnlyIfNotSuspended) throws ServerArchipelException {
		// Stays null until the first row, so no rows give null. That happens, for example, when
		// every day is suspended and getOnlyIfNotSuspended is set.
		CustomerDeliverySchemePerWeek scheme = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select DS.CODE, DS.FREQUENCY, DS.OFFSETWEEK, CDS.DAY_ID"
					+ " from CUSTOMERDELIVERYSCHEME CDS join DELIVERYSCHEME DS on DS.DELIVERYSCHEME_ID = CDS.DELIVERYSCHEME_ID"
					+ " where CDS.CUSTOMER_ID = ? and CDS.DELIVERYSCHEME_ID = ?" + (getOnlyIfNotSuspended ? " and (CDS.SUSPENDED is null or CDS.SUSPENDED = ?)" : "")
					+ " order by CDS.DAY_ID");
			stmt.setLong(1, customerId);
			stmt.setLong(2, deliverySchemeId);
			if (getOnlyIfNotSuspended) {
				stmt.setInt(3, 0);
			}
			rs = stmt.executeQuery();
			// The same list is set on the scheme at the first row and filled by every row, in day
			// order.
			ArrayList days = new ArrayList();
			while (rs.next()) {
				if (scheme == null) {
					// The id comes from the parameter, because the query does not select it.
					scheme = new CustomerDeliverySchemePerWeek(deliverySchemeId);
					scheme.setCode(rs.getString(1));
					scheme.setFrequency(rs.getInt(2));
					scheme.setOffsetWeek(rs.getInt(3));
					scheme.setAllDays(days);
				}
				days.add(new Day(rs.getLong(4)));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return scheme;
	}

	public ArrayList getCustomerDeliveryDaysForLogForProcessInactivateCustDS( long customerId, boolean getInactive) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerDeliveryScheme.getCustomerDeliveryDaysForLogForProcessInactivateCustDS");
	}

	public void deleteCustomerDeliveryDay(long customerId, long dayId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerDeliveryScheme.deleteCustomerDeliveryDay");
	}

	public void deleteDeliveryDayAndProductDeliveryDay(long customerId, long dayId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerDeliveryScheme.deleteDeliveryDayAndProductDeliveryDay");
	}

	public boolean existsDeliveryDay(long customerId, long dayId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerDeliveryScheme.existsDeliveryDay");
	}

	public boolean existsDeliveryDay(long customerId, long dayId, boolean getOnlyIfNotSuspended) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerDeliveryScheme.existsDeliveryDay");
	}

	public boolean existsOtherBillingDay(long customerId, long dayId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerDeliveryScheme.existsOtherBillingDay");
	}

	public void updateCustomerDeliverySchemsForProcessInactivateCustDS( long customerId, long dayId, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerDeliveryScheme.updateCustomerDeliverySchemsForProcessInactivateCustDS");
	}

	public int getNextDeliveryDay(long customerId, long dayId, int dayOfWeek, int day, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerDeliveryScheme.getNextDeliveryDay");
	}

	public ArrayList loadAllInfo(long plantId, boolean getInactive) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerDeliveryScheme.loadAllInfo");
	}

	public ArrayList loadRoutes(long customerId, long plantId, long driverId, int day, boolean getInactiveroutes) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerDeliveryScheme.loadRoutes");
	}

	public ArrayList getRouteStopsForDeliverySchemeAndDay(long deliverySchemeId, long dayId, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerDeliveryScheme.getRouteStopsForDeliverySchemeAndDay");
	}

	public boolean existsDeliveryDayForMovedInRoute(long routeID, Date cutOffDate, boolean includeNotStartedMovingRoutes) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerDeliveryScheme.existsDeliveryDayForMovedInRoute");
	}

	public ArrayList getDeliverySchemeForCustomerAndRoute(long customerID, long routeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerDeliveryScheme.getDeliverySchemeForCustomerAndRoute");
	}

	public boolean existsDeliveryDayOfTypeOfMerchandise(long customerID, int type) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerDeliveryScheme.existsDeliveryDayOfTypeOfMerchandise");
	}

	public CustomerDeliveryScheme getCustomerDeliverySchemeForDayAndScheme(long customerID, long dayId, long deliverySchemeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerDeliveryScheme.getCustomerDeliverySchemeForDayAndScheme");
	}

	/** The days of the week that the customer is delivered on in any of its delivery schemes (not suspended), each once, by day. */
	public ArrayList<Day> loadAllDeliveryDays(long customerID) throws ServerArchipelException {
		ArrayList<Day> days = new ArrayList<Day>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// distinct lists a day once when several schemes deliver on it. Rows of every plant
			// count.
			stmt = Transaction.getConnection().prepareStatement("select distinct DAY_ID from CUSTOMERDELIVERYSCHEME"
					+ " where CUSTOMER_ID = ? and (SUSPENDED is null or SUSPENDED = ?) order by DAY_ID");
			stmt.setLong(1, customerID);
			stmt.setInt(2, 0);
			rs = stmt.executeQuery();
			while (rs.next()) {
				days.add(new Day(rs.getLong(1)));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return days;
	}

	/**
	 * Sets SUSPENDED to 1 on the plant's rows that are not yet suspended, for customers whose
	 * DATEINACTIVE is on or before the date. Customers with a null DATEINACTIVE never match. The
	 * rows already suspended are skipped, so the count returned is the number suspended now.
	 * TIMESTAMP comes from the database clock, not the JVM's.
	 */
	public int suspendDeliverySchemesOfInactiveCustomers(long plantID, Date date, long systemUserID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update CUSTOMERDELIVERYSCHEME set SUSPENDED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = CURRENT_TIMESTAMP"
					+ " where PLANT_ID = ? and (SUSPENDED is null or SUSPENDED = ?) and CUSTOMER_ID in (select CUSTOMER_ID from CUSTOMER where DATEINACTIVE <= ?)");
			stmt.setInt(1, 1);
			stmt.setLong(2, systemUserID);
			stmt.setLong(3, plantID);
			stmt.setInt(4, 0);
			stmt.setDate(5, date);
			return stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// Reached only if the handler returns; 0 is then reported as the count.
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}
}
