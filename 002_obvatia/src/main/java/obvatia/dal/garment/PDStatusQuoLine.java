/*
 * Serves as the base for the tables of status quo lines. A subclass names its table, says whether
 * it carries products, lists its columns and supplies getHeader. getLines builds one SQL statement
 * piece by piece, binds its values in the same order, reads rows with the inherited readRow and
 * then loads each line's header. existWeeksOnWearerLevel checks the year-week pairs found in the
 * table against every ISO week of a range.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

/**
 * The lines of a status quo run (SQITEMINCIRCULATION, SQMATINCIRCULATION ...): each belongs to a status quo header
 * (STATUSQUOHEADER_ID: the date, year and week of the run and its process business unit) and to a distribution
 * point of a customer (DISTRIBUTIONPOINT_ID, through its department); the rent invoicing reads those of a customer.
 */
public abstract class PDStatusQuoLine<T extends PersistentObject> extends PDGarmentTable<T> {

	private final String table;
	private final boolean holdsProducts;

	/** columns: the table's own columns; holdsProducts: whether it has a PRODUCT_ID column. */
	protected PDStatusQuoLine(String table, boolean holdsProducts, String... columns) {
		super(table, "STATUSQUOHEADER_ID, " + table + "_ID", columns);
		this.table = table;
		this.holdsProducts = holdsProducts;
	}

	/** The header of the line, that getLines loads into it. */
	protected abstract StatusQuoHeader getHeader(T line);

	/**
	 * The lines of the customer's distribution points whose status quo is dated from the start date to the end date
	 * (when the start date is null: of the year and week), of the process business unit (any when -1), of the products
	 * of the customer activities (all when null or empty), that the further condition on the table's columns ("" for
	 * none, each value a bind variable) holds; each with its header, in the order of the runs.
	 */
	protected ArrayList<T> getLines(long customerID, long businessUnitID, Date startDate, Date endDate, int year, int week,
			ArrayList custActivities, String condition, Object... values) throws ServerArchipelException {
		// The activity filter needs a PRODUCT_ID column, so it applies only when the table holds
		// products and at least one activity is given.
		boolean perActivity = holdsProducts && custActivities != null && !custActivities.isEmpty();
		StringBuilder sql = new StringBuilder(select);
		sql.append(" where DISTRIBUTIONPOINT_ID in (select DP.DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT DP, DEPARTMENT D"
				+ " where D.DEPARTMENT_ID = DP.DEPARTMENT_ID and D.CUSTOMER_ID = ?)");
		sql.append(" and STATUSQUOHEADER_ID in (select STATUSQUOHEADER_ID from STATUSQUOHEADER where ");
		// With a start date, year and week are ignored. The end date adds an upper bound only when
		// it is not null.
		if (startDate != null) {
			sql.append("STATUSQUODATE >= ?").append(endDate != null ? " and STATUSQUODATE <= ?" : "");
		} else {
			sql.append("STATUSQUOYEAR = ? and WEEK = ?");
		}
		sql.append(businessUnitID != -1L ? " and PROCESSBUSINESSUNIT_ID = ?)" : ")");
		if (perActivity) {
			sql.append(" and PRODUCT_ID in (select P.PRODUCT_ID from PRODUCT P, PRODUCTGROUP PG where PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID"
					+ " and PG.ACTIVITY_ID in ").append(ABSUtil.addMarksInSQLStatement(custActivities.size())).append(")");
		}
		sql.append(condition.isEmpty() ? "" : " and " + condition).append(" order by STATUSQUOHEADER_ID, ").append(table).append("_ID");
		ArrayList<T> lines = new ArrayList<T>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql.toString());
			// Marks are bound in the order their clauses were appended: customer, start date (and
			// end date) or year and week, business unit, activity ids, then the caller's values.
			// For example, a start date with no end date, business unit -1, no activities and an
			// empty condition binds only the customer at 1 and the start date at 2.
			int index = 1;
			stmt.setLong(index++, customerID);
			if (startDate != null) {
				stmt.setDate(index++, startDate);
				if (endDate != null) {
					stmt.setDate(index++, endDate);
				}
			} else {
				stmt.setInt(index++, year);
				stmt.setInt(index++, week);
			}
			if (businessUnitID != -1L) {
				stmt.setLong(index++, businessUnitID);
			}
			if (perActivity) {
				for (Object custActivity : custActivities) {
					stmt.setLong(index++, ((CustomerActivities) custActivity).getActivity().getID());
				}
			}
			for (Object value : values) {
				stmt.setObject(index++, value);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				lines.add(readRow(rs));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Headers are loaded only after the result set and statement are closed, one further load
		// per line.
		for (T line : lines) {
			genericLoadInfo(getHeader(line));
		}
		return lines;
	}

	/**
	 * Whether the runs hold lines of the wearers (WEAREREMPLOYMENT_ID) of the customer for every week from the start
	 * year and week to the end year and week (ISO weeks).
	 */
	protected boolean existWeeksOnWearerLevel(long customerID, int startYear, int startWeek, int endYear, int endWeek) throws ServerArchipelException {
		// Year and week are folded into one number, year times 100 plus week. Week 52 of year 10
		// (1052) then sorts before week 1 of year 11 (1101), so a between test covers the range.
		// The 100 is bound as a value too.
		HashSet<Integer> weeks = new HashSet<Integer>();
		for (Object[] week : queryRows("select distinct SQH.STATUSQUOYEAR, SQH.WEEK from STATUSQUOHEADER SQH, " + table + " L, DISTRIBUTIONPOINT DP, DEPARTMENT D"
				+ " where L.STATUSQUOHEADER_ID = SQH.STATUSQUOHEADER_ID and L.WEAREREMPLOYMENT_ID is not null and DP.DISTRIBUTIONPOINT_ID = L.DISTRIBUTIONPOINT_ID"
				+ " and D.DEPARTMENT_ID = DP.DEPARTMENT_ID and D.CUSTOMER_ID = ? and SQH.STATUSQUOYEAR * ? + SQH.WEEK between ? and ?",
				customerID, 100, startYear * 100 + startWeek, endYear * 100 + endWeek)) {
			weeks.add(((Number) week[0]).intValue() * 100 + ((Number) week[1]).intValue());
		}
		Calendar week = Calendar.getInstance();
		// clear drops the current time, so only the week date set below counts. Minimal days 4
		// with Monday as first day gives ISO weeks.
		week.clear();
		week.setMinimalDaysInFirstWeek(4);
		week.setFirstDayOfWeek(Calendar.MONDAY);
		week.setWeekDate(startYear, startWeek, Calendar.MONDAY);
		// getWeekYear, not the calendar year, keeps a week 1 whose Monday falls in late December
		// under the new year. Any week in the range without lines makes the answer false. A start
		// after the end never enters the loop and gives true.
		while (week.getWeekYear() * 100 + week.get(Calendar.WEEK_OF_YEAR) <= endYear * 100 + endWeek) {
			if (!weeks.contains(week.getWeekYear() * 100 + week.get(Calendar.WEEK_OF_YEAR))) {
				return false;
			}
			week.add(Calendar.WEEK_OF_YEAR, 1);
		}
		return true;
	}
}
