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

	private static final String OF_CUSTOMER = " from STOCKCOUNTSCHEDULEDIST S join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = S.DISTRIBUTIONPOINT_ID"
			+ " join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID where D.CUSTOMER_ID = ?";

	/** Whether a distribution point of the customer has a count day. */
	public boolean existsStockCountScheduleForCustomer(long customerId) throws ServerArchipelException {
		return !ids("select distinct S.DAY_ID" + OF_CUSTOMER, customerId).isEmpty();
	}

	/** The days of the week (ABS day ids) on which the customer's distribution points are counted. */
	public ArrayList<Day> getAllCountDaysForCustomer(long customerID) throws ServerArchipelException {
		ArrayList<Day> days = new ArrayList<Day>();
		for (Long dayID : ids("select distinct S.DAY_ID" + OF_CUSTOMER + " order by S.DAY_ID", customerID)) {
			days.add(new Day(dayID.longValue()));
		}
		return days;
	}

	/** The customer's departments of which a distribution point has a count day. */
	public ArrayList<Department> getAllDeptForCustomer(long customerID) throws ServerArchipelException {
		ArrayList<Department> departments = new ArrayList<Department>();
		for (Long departmentID : ids("select distinct D.DEPARTMENT_ID" + OF_CUSTOMER + " order by D.DEPARTMENT_ID", customerID)) {
			departments.add(new Department(departmentID.longValue()));
		}
		return departments;
	}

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

	public Object updateOrdersPendingRequestInsertInternetOrders(long plantID, String mobileDeviceCode, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockCountSchedule.updateOrdersPendingRequestInsertInternetOrders");
	}

	public Object updateOrdersPendingRequestUpdateInternetOrders(long plantID, String mobileDeviceCode, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockCountSchedule.updateOrdersPendingRequestUpdateInternetOrders");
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
