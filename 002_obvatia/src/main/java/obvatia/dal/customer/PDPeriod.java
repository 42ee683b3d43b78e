/*
 * Maps the PERIOD table to Period objects and answers questions about it: whether any periods
 * exist, a period's first or last day, the years that have periods, and one year's periods. Single
 * values come through selectValue and are cut to a day by day; lists come through selectColumn or
 * the inherited getCollection.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Period;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

/**
 * The plant's budget periods (PERIOD): per year the numbered periods with their first and last day.
 */
@Repository
public class PDPeriod extends PDTable<Period> implements IPDPeriod {

	public PDPeriod() {
		super("PERIOD", "YEARNUMBER, PERIODNUMBER", "YEARNUMBER", "PERIODNUMBER", "STARTDATE", "ENDDATE");
	}

	@Override
	protected Period newRow(long id) {
		return new Period(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, Period period) throws SQLException {
		// The columns follow the constructor's order, year, number, start, end; bindColumns writes
		// them in the same order.
		period.setYear(rs.getInt(index++));
		period.setNumber(rs.getInt(index++));
		period.setStartDate(rs.getDate(index++));
		period.setEndDate(rs.getDate(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, Period period) throws SQLException {
		stmt.setInt(index++, period.getYear());
		stmt.setInt(index++, period.getNumber());
		stmt.setDate(index++, period.getStartDate());
		stmt.setDate(index++, period.getEndDate());
		return index;
	}

	/** The day of a DATE column's value; null for none. */
	private static Date day(Object value) {
		return value != null ? ABSUtil.getDateClear((java.util.Date) value) : null;
	}

	public boolean arePeriodsDefined() throws ServerArchipelException {
		// True as soon as the table has any row; the selected value itself is not looked at.
		return selectValue("select 1 from PERIOD") != null;
	}

	public Date getPeriodStartDate(int year, int period) throws ServerArchipelException {
		// A year and number that have no period give null, not an error.
		return day(selectValue("select STARTDATE from PERIOD where YEARNUMBER = ? and PERIODNUMBER = ?", year, period));
	}

	public Date getPeriodEndDate(int year, int period) throws ServerArchipelException {
		return day(selectValue("select ENDDATE from PERIOD where YEARNUMBER = ? and PERIODNUMBER = ?", year, period));
	}

	/** The years that have periods (Integers), in order. */
	public ArrayList getPeriodYears() throws ServerArchipelException {
		ArrayList years = new ArrayList();
		for (Object year : selectColumn("select distinct YEARNUMBER from PERIOD order by YEARNUMBER")) {
			// The driver can return the column as any Number type, so it is converted to Integer
			// for the caller.
			years.add(Integer.valueOf(((Number) year).intValue()));
		}
		return years;
	}

	/** The periods of the year, in order. */
	public ArrayList getPeriodsForYear(int year) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// Only the year condition is set, so every period of that year comes back through the
		// inherited query.
		sc.addCondition("YEARNUMBER", SelectionCriteria.EQUAL, Integer.valueOf(year), SelectionCriteria.AND);
		return getCollection(sc);
	}
}
