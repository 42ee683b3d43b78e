/*
 * Reads and stores NONBUSINESSDAY rows with plain JDBC on the transaction's connection. Each query
 * closes its statement and result set in finally and passes SQL errors to ExceptionHandlerServer.
 * Rows belong to a parent through PARENTOBJTYPE and PARENT_ID. A customer's closed dates combine
 * the non-business days of its plant, found through the customer's default business unit, with the
 * customer's own days filtered by close status. Year lists cover whole calendar years and carry
 * each date as a day count, which storeAllNonBusinessDays turns back into a date for the
 * customer's rows.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.NonBusinessDay;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The days that a plant (parent type 1), a customer (2), a department (3) or a stockroom (4) is closed (table NONBUSINESSDAY),
 * each with its close status.
 */
@Repository
public class PDNonBusinessDay implements IPDNonBusinessDay {

	/** Parent type of a plant's non-business days. */
	private static final int PLANT = 1;

	/** Parent type of a customer's closed days. */
	private static final int CUSTOMER = 2;

	/** Parent type of a department's closed days. */
	private static final int DEPARTMENT = 3;

	/** Parent type of a stockroom's non-business days. */
	private static final int STOCKROOM = 4;

	/**
	 * Returns the highest close status the customer has on the delivery date; only the customer's
	 * own rows count, not its plant's. Over no rows, max gives NULL and getInt reads it as 0, so 0
	 * means no closed day.
	 */
	public int getCloseStatusForCustomer(long customerID, Date deliveryDate) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select max(CLOSESTATUS) from NONBUSINESSDAY where PARENTOBJTYPE = ? and PARENT_ID = ? and NONBUSINESSDATE = ?");
			stmt.setInt(1, CUSTOMER);
			stmt.setLong(2, customerID);
			stmt.setDate(3, deliveryDate);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getInt(1) : 0;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Returns whether the parent of the given type has a row on the date, whatever its close
	 * status. The type is bound as given, with no check against the four constants.
	 */
	public boolean isNonBusinessDay(int parentObjType, long parentID, Date date) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select count(*) from NONBUSINESSDAY where PARENTOBJTYPE = ? and PARENT_ID = ? and NONBUSINESSDATE = ?");
			stmt.setInt(1, parentObjType);
			stmt.setLong(2, parentID);
			stmt.setDate(3, date);
			rs = stmt.executeQuery();
			return rs.next() && rs.getInt(1) > 0;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** The non-business days of the customer's plant and the customer's days of the close status (4: rent stop) from start to end date, by date. */
	public ArrayList<?> getAllClosedDaysForCustomer(long customerID, Date startDate, Date endDate, int closeStatus) throws ServerArchipelException {
		// The status condition here is equality, so only the customer's days of exactly that
		// status are joined with the plant's days.
		return getClosedDates(customerID, startDate, endDate, "CLOSESTATUS = ?", closeStatus);
	}

	/**
	 * The customer's stop of the close status (4: rent stop) in the period: its first day, its last day and
	 * the number of its days (an Integer) in the period; empty when the customer has none there.
	 */
	public ArrayList getClosedDayForCustomerToInvoice(long customerID, Date nextPeriodStartDate, Date nextPeriodEndDate, int closeStatus) throws ServerArchipelException {
		ArrayList stopInfo = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select min(NONBUSINESSDATE), max(NONBUSINESSDATE), count(*) from NONBUSINESSDAY"
					+ " where PARENTOBJTYPE = ? and PARENT_ID = ? and CLOSESTATUS = ? and NONBUSINESSDATE between ? and ?");
			stmt.setInt(1, CUSTOMER);
			stmt.setLong(2, customerID);
			stmt.setInt(3, closeStatus);
			stmt.setDate(4, nextPeriodStartDate);
			stmt.setDate(5, nextPeriodEndDate);
			rs = stmt.executeQuery();
			// The aggregate always gives one row, with count 0 when nothing matches, so the count
			// test is what leaves the list empty. The first and last day span the matching days,
			// which may have gaps: days 3, 4 and 9 of a month give 3, 9 and a count of 3.
			if (rs.next() && rs.getInt(3) > 0) {
				stopInfo.add(rs.getDate(1));
				stopInfo.add(rs.getDate(2));
				stopInfo.add(Integer.valueOf(rs.getInt(3)));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return stopInfo;
	}

	/** The days from start to end date that the customer is not delivered: its plant's non-business days and its own closed days (a status but 3, open), by date. */
	public ArrayList getClosedDaysForCustomer(long customerID, Date startDate, Date endDate) throws ServerArchipelException {
		// Only status 3 is excluded, and the plant's days count whatever their status.
		return getClosedDates(customerID, startDate, endDate, "CLOSESTATUS <> ?", 3);
	}

	/** The dates of the non-business days of the customer's plant and of the customer's days whose status meets the condition, from start to end date, each once, by date. */
	private ArrayList<Date> getClosedDates(long customerID, Date startDate, Date endDate, String statusCondition, int closeStatus) throws ServerArchipelException {
		ArrayList<Date> dates = new ArrayList<Date>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// If the customer has no default business unit, the plant subquery gives no row and
			// only the customer's own days are returned. distinct keeps a date that both the plant
			// and the customer have from appearing twice.
			stmt = Transaction.getConnection().prepareStatement("select distinct NONBUSINESSDATE from NONBUSINESSDAY where NONBUSINESSDATE between ? and ?"
					+ " and ((PARENTOBJTYPE = ? and PARENT_ID = (select B.PLANT_ID from CUSTOMER C, BUSINESSUNIT B where B.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID and C.CUSTOMER_ID = ?))"
					+ " or (PARENTOBJTYPE = ? and PARENT_ID = ? and " + statusCondition + ")) order by NONBUSINESSDATE");
			stmt.setDate(1, startDate);
			stmt.setDate(2, endDate);
			stmt.setInt(3, PLANT);
			stmt.setLong(4, customerID);
			stmt.setInt(5, CUSTOMER);
			stmt.setLong(6, customerID);
			// Position 7 is the placeholder inside statusCondition, so a condition passed in must
			// hold exactly one placeholder.
			stmt.setInt(7, closeStatus);
			rs = stmt.executeQuery();
			while (rs.next()) {
				dates.add(rs.getDate(1));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return dates;
	}

	/** The customer's closed days of the year, by date. */
	public ArrayList getCustomerCollection(long customerID, int year) throws ServerArchipelException {
		// The customer is set on each day afterwards because the select reads only id, date and
		// status.
		ArrayList<NonBusinessDay> days = getCollection(CUSTOMER, customerID, year);
		for (NonBusinessDay day : days) {
			day.setCustomer(new Customer(customerID));
		}
		return days;
	}

	/** The non-business days of the parent (a plant, type 1, or a customer, type 2) in the year, by date, each by its count of days since 1970-01-01. */
	private ArrayList<NonBusinessDay> getCollection(int parentObjType, long parentID, int year) throws ServerArchipelException {
		ArrayList<NonBusinessDay> days = new ArrayList<NonBusinessDay>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select NONBUSINESSDAY_ID, NONBUSINESSDATE, CLOSESTATUS from NONBUSINESSDAY"
					+ " where PARENTOBJTYPE = ? and PARENT_ID = ? and NONBUSINESSDATE between ? and ? order by NONBUSINESSDATE");
			stmt.setInt(1, parentObjType);
			stmt.setLong(2, parentID);
			// Both ends of between are inclusive, so the range covers the whole year from its
			// first day to its last.
			stmt.setDate(3, Date.valueOf(LocalDate.of(year, 1, 1)));
			stmt.setDate(4, Date.valueOf(LocalDate.of(year, 12, 31)));
			rs = stmt.executeQuery();
			while (rs.next()) {
				NonBusinessDay day = new NonBusinessDay(rs.getLong(1));
				// Day 0 is the first day of 1970 and each later day adds 1;
				// storeAllNonBusinessDays turns the count back into a date with
				// LocalDate.ofEpochDay.
				day.setNonBusinessDay((int) rs.getDate(2).toLocalDate().toEpochDay());
				day.setCloseStatus(rs.getInt(3));
				days.add(day);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return days;
	}

	/** The department's closed days of the year (parent type 3), by date, each with the department's customer. */
	public ArrayList getDepartmentCollection(long customerID, long departmentID, int year) throws ServerArchipelException {
		// The rows are found by department id; the customer id is only stamped on the results.
		ArrayList<NonBusinessDay> days = getCollection(DEPARTMENT, departmentID, year);
		for (NonBusinessDay day : days) {
			day.setCustomer(new Customer(customerID));
		}
		return days;
	}

	/** The plant's non-business days of the year, by date. */
	public ArrayList getPlantCollection(long plantID, int year) throws ServerArchipelException {
		return getCollection(PLANT, plantID, year);
	}

	/** The stockroom's non-business days of the year (parent type 4), by date. */
	public ArrayList getStockroomCollection(long stockRoomID, int year) throws ServerArchipelException {
		return getCollection(STOCKROOM, stockRoomID, year);
	}

	/**
	 * Whether a packing note delivers from start to end date to the parent: a customer's (type 2) own, a department's
	 * (type 3) at one of its distribution points, or a plant's (type 1) from one of its plant departments.
	 */
	public boolean hasDeliveriesForNonBusinessDays(int parentObjType, long parentId, Date startDate, Date endDate) throws ServerArchipelException {
		// The condition is chosen by the parent's type; any other type, such as a stockroom (4),
		// returns false without a query.
		String ofParent = parentObjType == CUSTOMER ? "PN.CUSTOMER_ID = ?"
				: parentObjType == DEPARTMENT ? "PN.DISTRIBUTIONPOINT_ID in (select DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT where DEPARTMENT_ID = ?)"
						: parentObjType == PLANT ? "PN.PLANTDEPARTMENT_ID in (select PLANTDEPARTMENT_ID from PLANTDEPARTMENT where PLANT_ID = ?)" : null;
		if (ofParent == null) {
			return false;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Delivery dates are inclusive at both ends, and the parent id fills the third
			// placeholder, the one in the chosen condition.
			stmt = Transaction.getConnection().prepareStatement("select count(*) from PACKINGNOTE PN where PN.DELIVERYDATE between ? and ? and " + ofParent);
			stmt.setDate(1, startDate);
			stmt.setDate(2, endDate);
			stmt.setLong(3, parentId);
			rs = stmt.executeQuery();
			return rs.next() && rs.getInt(1) > 0;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Stores the customer's closed days by their db flags: 'I' a new day of the customer (parent type 2), 'U' its day and
	 * close status changed, 'D' the day removed; each day is the count of days since 1970-01-01.
	 */
	public void storeAllNonBusinessDays(ArrayList list) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			for (Object o : list) {
				NonBusinessDay day = (NonBusinessDay) o;
				// An insert always files the day under the customer taken from the day, with
				// parent type 2, and the id comes from NONBUSINESSDAY_SEQ.
				if (day.getDbFlag() == 'I') {
					stmt = Transaction.getConnection().prepareStatement("insert into NONBUSINESSDAY (NONBUSINESSDAY_ID, PARENTOBJTYPE, PARENT_ID, NONBUSINESSDATE,"
							+ " CLOSESTATUS, SYSTEMUSER_ID, TIMESTAMP) values (NONBUSINESSDAY_SEQ.NEXTVAL, ?, ?, ?, ?, ?, ?)");
					stmt.setInt(1, CUSTOMER);
					stmt.setLong(2, day.getCustomer().getID());
					stmt.setDate(3, Date.valueOf(LocalDate.ofEpochDay(day.getNonBusinessDay())));
					stmt.setInt(4, day.getCloseStatus());
					// The user and time are the session's current user and the moment of the
					// write.
					stmt.setLong(5, AppServer.getCurrentSysUserID());
					stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
				} else if (day.getDbFlag() == 'U') {
					// Updates change only the date and status; the parent type and parent stay as
					// stored.
					stmt = Transaction.getConnection().prepareStatement("update NONBUSINESSDAY set NONBUSINESSDATE = ?, CLOSESTATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
							+ " where NONBUSINESSDAY_ID = ?");
					stmt.setDate(1, Date.valueOf(LocalDate.ofEpochDay(day.getNonBusinessDay())));
					stmt.setInt(2, day.getCloseStatus());
					stmt.setLong(3, AppServer.getCurrentSysUserID());
					stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
					stmt.setLong(5, day.getID());
				} else if (day.getDbFlag() == 'D') {
					stmt = Transaction.getConnection().prepareStatement("delete from NONBUSINESSDAY where NONBUSINESSDAY_ID = ?");
					stmt.setLong(1, day.getID());
				} else {
					continue;
				}
				// Each row gets its own statement, which is run and closed before the next one is
				// prepared. An SQLException stops the loop at that row, so the rows before it have
				// already been sent.
				stmt.executeUpdate();
				DbUtils.close(stmt);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
