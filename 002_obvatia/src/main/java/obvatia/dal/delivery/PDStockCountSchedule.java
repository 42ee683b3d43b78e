/*
 * Answers questions about count days from STOCKCOUNTSCHEDULEDIST and drives the daily count orders
 * of a plant. The per-customer queries share OF_CUSTOMER and the helper ids, which binds only the
 * customer id. The plant-wide ones share OF_PLANT_ON_DAY, which needs the plant and then the day
 * bound last. For an order date, the insert method makes the missing orders through
 * pdInternetOrder, and the update method then sets the norm stock on count lines of that date's
 * orders. The single-row persistence calls all throw.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.delivery.StockCountSchedule;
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
 * A customer's stock count schedule: the count days of its distribution points (STOCKCOUNTSCHEDULEDIST), by which the
 * web portal shows the count order function and a department's consumption points are ordered by count.
 */
@Repository
public class PDStockCountSchedule extends PersistenceDelegate<StockCountSchedule> implements IPDStockCountSchedule {

	/** The stock count schedules of the distribution points of a plant's customers (the plant and the day of the week bound). */
	private static final String OF_PLANT_ON_DAY = " from STOCKCOUNTSCHEDULEDIST S join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = S.DISTRIBUTIONPOINT_ID"
			+ " join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID join CUSTOMER C on C.CUSTOMER_ID = D.CUSTOMER_ID join BUSINESSUNIT BU"
			+ " on BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID where BU.PLANT_ID = ? and S.DAY_ID = ?";

	/**
	 * Makes the internet orders of one customer in updateOrdersPendingRequestInsertInternetOrders;
	 * its result is read as a Number count.
	 */
	private IPDInternetOrder pdInternetOrder;

	/**
	 * Customers are reached through the department of each distribution point, and the one
	 * placeholder is the customer id that ids binds.
	 */
	private static final String OF_CUSTOMER = " from STOCKCOUNTSCHEDULEDIST S join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = S.DISTRIBUTIONPOINT_ID"
			+ " join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID where D.CUSTOMER_ID = ?";

	/** Whether a distribution point of the customer has a count day. */
	public boolean existsStockCountScheduleForCustomer(long customerId) throws ServerArchipelException {
		// Any schedule row is enough, and an empty list of distinct day ids means the customer has
		// none.
		return !ids("select distinct S.DAY_ID" + OF_CUSTOMER, customerId).isEmpty();
	}

	/** The days of the week (ABS day ids) on which the customer's distribution points are counted. */
	public ArrayList<Day> getAllCountDaysForCustomer(long customerID) throws ServerArchipelException {
		ArrayList<Day> days = new ArrayList<Day>();
		// Each day id becomes a Day built from the id alone, and the order by gives the days in
		// ascending id.
		for (Long dayID : ids("select distinct S.DAY_ID" + OF_CUSTOMER + " order by S.DAY_ID", customerID)) {
			days.add(new Day(dayID.longValue()));
		}
		return days;
	}

	/** The customer's departments of which a distribution point has a count day. */
	public ArrayList<Department> getAllDeptForCustomer(long customerID) throws ServerArchipelException {
		ArrayList<Department> departments = new ArrayList<Department>();
		// Distinct keeps a department with several scheduled points down to one entry.
		for (Long departmentID : ids("select distinct D.DEPARTMENT_ID" + OF_CUSTOMER + " order by D.DEPARTMENT_ID", customerID)) {
			departments.add(new Department(departmentID.longValue()));
		}
		return departments;
	}

	/**
	 * The SQL must have exactly one placeholder, the customer id, and must select the wanted id as
	 * its first column. The statement and result set are closed whatever happens.
	 */
	private ArrayList<Long> ids(String sql, long customerID) throws ServerArchipelException {
		ArrayList<Long> ids = new ArrayList<Long>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ids.add(Long.valueOf(rs.getLong(1)));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return ids;
	}

	/**
	 * The stock count orders of the order date that a mobile device of the plant asks for: each customer of the plant
	 * with distribution points counted on that day of the week gets the orders it lacks (as
	 * IPDInternetOrder.generateInternetOrders makes them). The device's code names the request only. Gives the number
	 * of orders made.
	 */
	public Object updateOrdersPendingRequestInsertInternetOrders(long plantID, String mobileDeviceCode, Date date) throws ServerArchipelException {
		int made = 0;
		ArrayList<Date> dates = new ArrayList<Date>();
		dates.add(date);
		// The weekday comes from java.time, Monday 1 to Sunday 7, so DAY_ID must use the same
		// numbering; a Wednesday order date binds 3. A customer belongs to the plant when its
		// default business unit does, and distinct gives one call per customer even when several
		// of its points are counted that day.
		for (Object customerID : selectColumn("select distinct D.CUSTOMER_ID" + OF_PLANT_ON_DAY + " order by D.CUSTOMER_ID", plantID, date.toLocalDate().getDayOfWeek().getValue())) {
			// Every customer gets the same one-date list, and each call's count is added, so two
			// customers getting 2 and 3 new orders give 5.
			made += ((Number) pdInternetOrder.generateInternetOrders(dates, ((Number) customerID).longValue(), -1, -1, -1, -1, -1, -1, -1)).intValue();
		}
		return Integer.valueOf(made);
	}

	/**
	 * The stock count lines of the plant's orders of the order date that are not processed yet get the norm stock of
	 * that day of the week as it stands now, so that the mobile device counts against it. Gives the number of lines.
	 */
	public Object updateOrdersPendingRequestUpdateInternetOrders(long plantID, String mobileDeviceCode, Date date) throws ServerArchipelException {
		// This uses the same weekday numbering as the insert and is bound twice: once for that
		// day's norm stock and once for the schedule filter.
		int day = date.toLocalDate().getDayOfWeek().getValue();
		// The binds go in order: the day for A.DAY_ID, 1 for L.TYPE, the order date, 3 for the
		// status whose orders are left out, then the plant and the day for OF_PLANT_ON_DAY. A line
		// is matched to the product list by product, size definition and finishing method. When
		// several rows match, max picks one value; with no match the subquery gives null, so
		// NORMSTOCKAMOUNT is set to null.
		return Integer.valueOf(update("update INTERNETORDERLINE L set NORMSTOCKAMOUNT = (select max(A.NORMSTOCK) from PLPDAMOUNT A, PRODUCTLISTPERDISTRIBPOINT PLPD,"
				+ " PRODUCTLISTPERCUSTOMER PLPC, INTERNETORDER IO where IO.INTERNETORDER_ID = L.INTERNETORDER_ID and PLPD.DISTRIBUTIONPOINT_ID = IO.DISTRIBUTIONPOINT_ID"
				+ " and PLPC.PRODUCTLISTPERCUSTOMER_ID = PLPD.PRODUCTLISTPERCUSTOMER_ID and PLPC.PRODUCT_ID = L.PRODUCT_ID and PLPC.SIZEDEFINITION_ID = L.SIZEDEFINITION_ID"
				+ " and PLPC.FINISHINGMETHOD_ID = L.FINISHINGMETHOD_ID and A.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID and A.DAY_ID = ?)"
				+ " where L.TYPE = ? and L.INTERNETORDER_ID in (select IO.INTERNETORDER_ID from INTERNETORDER IO where IO.ORDERDATE = ? and IO.STATUS <> ?"
				+ " and IO.DISTRIBUTIONPOINT_ID in (select S.DISTRIBUTIONPOINT_ID" + OF_PLANT_ON_DAY + "))", day, 1, date, 3, plantID, day));
	}

	@Override
	public long create(PreparedStatement stmt, StockCountSchedule po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDStockCountSchedule.create");
	}

	@Override
	public void store(PreparedStatement stmt, StockCountSchedule po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDStockCountSchedule.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, StockCountSchedule po) throws Exception {
		throw new UnsupportedOperationException("PDStockCountSchedule.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockCountSchedule.getCollection");
	}
}
