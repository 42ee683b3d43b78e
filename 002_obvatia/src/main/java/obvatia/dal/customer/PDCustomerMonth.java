/*
 * Keeps a customer's own months in CUSTOMERMONTH, each with a year, a month number and a first and
 * last day. createMonthsPerYear fills in the calendar months of a year that are not there yet,
 * after which updateMonthsPerYear can store moved start and end days. The getters read single
 * days, whole years or the list of years, and dates read back through day lose any time of day.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerMonth;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

/**
 * A customer's months of a year (CUSTOMERMONTH), each from its first to its last day; a year's months are made as
 * the calendar months, and the customer may move their days.
 */
@Repository
public class PDCustomerMonth extends PDTable<CustomerMonth> implements IPDCustomerMonth {

	public PDCustomerMonth() {
		super("CUSTOMERMONTH", "YEARNUMBER, MONTHNUMBER", "CUSTOMER_ID", "YEARNUMBER", "MONTHNUMBER", "STARTDATE", "ENDDATE");
	}

	@Override
	protected CustomerMonth newRow(long id) {
		return new CustomerMonth(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, CustomerMonth month) throws SQLException {
		month.setCustomerID(rs.getLong(index++));
		month.setYear(rs.getInt(index++));
		month.setNumber(rs.getInt(index++));
		month.setStartDate(rs.getDate(index++));
		month.setEndDate(rs.getDate(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, CustomerMonth month) throws SQLException {
		stmt.setLong(index++, month.getCustomerID());
		stmt.setInt(index++, month.getYear());
		stmt.setInt(index++, month.getNumber());
		stmt.setDate(index++, month.getStartDate());
		stmt.setDate(index++, month.getEndDate());
		return index;
	}

	/** The day of a DATE column's value; null for none. */
	private static Date day(Object value) {
		// Casts the value to java.util.Date and clears its time part, so a DATE read with a time
		// still compares as a plain day.
		return value != null ? ABSUtil.getDateClear((java.util.Date) value) : null;
	}

	public boolean areMonthsDefinedforCustomer(long customerID) throws ServerArchipelException {
		// True when the customer has a month in any year.
		return selectValue("select 1 from CUSTOMERMONTH where CUSTOMER_ID = ?", customerID) != null;
	}

	/** Makes the calendar months of the year that the customer does not have yet. */
	public void createMonthsPerYear(long customerID, int year) throws ServerArchipelException {
		for (int number = 1; number <= 12; number++) {
			// Each month is checked on its own, so a second call for the same year only fills gaps
			// and never makes a duplicate month.
			if (selectValue("select 1 from CUSTOMERMONTH where CUSTOMER_ID = ? and YEARNUMBER = ? and MONTHNUMBER = ?", customerID, year, number) == null) {
				LocalDate first = LocalDate.of(year, number, 1);
				CustomerMonth month = new CustomerMonth();
				month.setCustomerID(customerID);
				month.setYear(year);
				month.setNumber(number);
				month.setStartDate(Date.valueOf(first));
				// The end is the month's last day, found from the month's real length: month 4
				// gives day 30, and month 2 gives day 28 or 29 depending on the leap year.
				month.setEndDate(Date.valueOf(first.withDayOfMonth(first.lengthOfMonth())));
				create(month);
			}
		}
	}

	public Date getCustomerMonthStartDate(long customerID, int year, int month) throws ServerArchipelException {
		// Null when the customer has no such month.
		return day(selectValue("select STARTDATE from CUSTOMERMONTH where CUSTOMER_ID = ? and YEARNUMBER = ? and MONTHNUMBER = ?", customerID, year, month));
	}

	public Date getCustomerMonthEndDate(long customerID, int year, int month) throws ServerArchipelException {
		return day(selectValue("select ENDDATE from CUSTOMERMONTH where CUSTOMER_ID = ? and YEARNUMBER = ? and MONTHNUMBER = ?", customerID, year, month));
	}

	public ArrayList getMonthsPerYear(long customerID, int year) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(customerID), SelectionCriteria.AND);
		sc.addCondition("YEARNUMBER", SelectionCriteria.EQUAL, Integer.valueOf(year), SelectionCriteria.AND);
		return getCollection(sc);
	}

	/** The years for which the customer has months (Integers), in order. */
	public ArrayList getYears(long customerID) throws ServerArchipelException {
		ArrayList years = new ArrayList();
		for (Object year : selectColumn("select distinct YEARNUMBER from CUSTOMERMONTH where CUSTOMER_ID = ? order by YEARNUMBER", customerID)) {
			// The column may come back as any Number type, so it is narrowed to an int here.
			years.add(Integer.valueOf(((Number) year).intValue()));
		}
		return years;
	}

	/** Stores the customer's months with their days as given. */
	public void updateMonthsPerYear(long customerID, ArrayList months) throws ServerArchipelException {
		for (Object row : months) {
			CustomerMonth month = (CustomerMonth) row;
			// The customer id is set on each month before store, so every stored month carries
			// customerID whatever it held before.
			month.setCustomerID(customerID);
			store(month);
		}
	}
}
