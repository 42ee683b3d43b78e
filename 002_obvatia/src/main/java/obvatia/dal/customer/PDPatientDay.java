/*
 * Reads and writes the per-department patient-day counts of a customer, stored as month rows (week
 * 0) and week rows (month 0), and sums them for budget and cost-centre reports. Every read goes
 * through rows, which adds the optional budget-relevant condition and the web user's department
 * restriction to a where clause. It binds the caller's values, then 'Y', then the web user id
 * twice, in that order. The month-range queries build their where clause and their values in two
 * helpers that must stay in step, and perCostCentre folds the rows into sums per cost centre.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Department;
import obvatia.bl.customer.PatientDay;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The patient days of a customer's departments (PATIENTDAY): per department and year, a month's (WEEKNUMBER 0) or a
 * week's (MONTHNUMBER 0) patient days and the adjusted ones; a web user sees the departments of his own where he
 * has any (PDWEBUserCustomer.OF_WEBUSER_DEPARTMENTS).
 */
@Repository
public class PDPatientDay extends PDTable<PatientDay> implements IPDPatientDay {

	/** The month rows (week 0) and the week rows (month 0) of the customer's year; the 0 is bound after the year. */
	private static final String MONTHS = " X where X.CUSTOMER_ID = ? and X.YEARNUMBER = ? and X.WEEKNUMBER = ? and X.MONTHNUMBER > ?";
	/**
	 * Selects the week rows of the year: the month is bound as 0, and fromWeek to toWeek are
	 * inclusive, so a fromWeek above toWeek selects nothing.
	 */
	private static final String WEEKS = " X where X.CUSTOMER_ID = ? and X.YEARNUMBER = ? and X.MONTHNUMBER = ? and X.WEEKNUMBER between ? and ?";

	public PDPatientDay() {
		super("PATIENTDAY", "DEPARTMENT_ID, YEARNUMBER, MONTHNUMBER, WEEKNUMBER", "CUSTOMER_ID", "DEPARTMENT_ID", "YEARNUMBER", "MONTHNUMBER",
				"WEEKNUMBER", "PATIENTDAYS", "ADJUSTEDPATIENTDAYS", "BUDGETRELEVANT");
	}

	@Override
	protected PatientDay newRow(long id) {
		return new PatientDay(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, PatientDay day) throws SQLException {
		day.setCustomerID(rs.getLong(index++));
		day.setDepartment(new Department(rs.getLong(index++)));
		day.setYear(rs.getInt(index++));
		day.setMonth(rs.getInt(index++));
		day.setWeek(rs.getInt(index++));
		day.setPatientDays(rs.getInt(index++));
		day.setAdjustedPatientDays(rs.getInt(index++));
		day.setBudgetRelevant("Y".equals(rs.getString(index++)));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, PatientDay day) throws SQLException {
		stmt.setLong(index++, day.getCustomerID());
		stmt.setLong(index++, day.getDepartment().getID());
		stmt.setInt(index++, day.getYear());
		stmt.setInt(index++, day.getMonth());
		stmt.setInt(index++, day.getWeek());
		stmt.setInt(index++, day.getPatientDays());
		stmt.setInt(index++, day.getAdjustedPatientDays());
		stmt.setString(index++, day.isBudgetRelevant() ? "Y" : "N");
		return index;
	}

	/**
	 * The rows of the where clause (on PATIENTDAY X) that the web user sees, only the budget relevant ones when asked;
	 * adjusted: each row's patient days are its adjusted ones.
	 */
	private ArrayList<PatientDay> rows(String where, long webUserID, boolean onlyBudgetRelevant, boolean adjusted, Object... values)
			throws ServerArchipelException {
		ArrayList<PatientDay> days = new ArrayList<PatientDay>();
		// The values must follow the placeholders in text order: the caller's where clause first,
		// then the budget condition's 'Y', then the two web user ids that OF_WEBUSER_DEPARTMENTS
		// is bound with after both.
		ArrayList<Object> all = new ArrayList<Object>(Arrays.asList(values));
		if (onlyBudgetRelevant) {
			all.add("Y");
		}
		all.add(Long.valueOf(webUserID));
		all.add(Long.valueOf(webUserID));
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(select + where + (onlyBudgetRelevant ? " and X.BUDGETRELEVANT = ?" : "") + PDWEBUserCustomer.OF_WEBUSER_DEPARTMENTS
					+ " order by X.DEPARTMENT_ID, X.MONTHNUMBER, X.WEEKNUMBER", all.toArray());
			rs = stmt.executeQuery();
			while (rs.next()) {
				PatientDay day = readRow(rs);
				// Overwriting the patient days with the adjusted ones lets every caller sum
				// getPatientDays without knowing which kind was asked for.
				if (adjusted) {
					day.setPatientDays(day.getAdjustedPatientDays());
				}
				days.add(day);
			}
		} catch (Exception e) {
			// If the handler returns instead of throwing, the rows read before the failure are
			// returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return days;
	}

	/** hasBudgetControlNoReallocate: only the budget relevant patient days; adjust: the adjusted ones. */
	public ArrayList getAllMonthlyPatientDaysPerYearCustomer(int year, long customerID, long webUserID, boolean hasBudgetControlNoReallocate, boolean adjust)
			throws ServerArchipelException {
		// Binds customer, year, week 0 and month above 0, so only month rows come back, sorted by
		// department and month.
		return rows(MONTHS, webUserID, hasBudgetControlNoReallocate, adjust, customerID, year, 0, 0);
	}

	public ArrayList getAllWeeklyPatientDaysPerYearCustomer(int year, long customerID, int fromWeek, int toWeek, long webUserID,
			boolean hasBudgetControlNoReallocate, boolean adjust) throws ServerArchipelException {
		return rows(WEEKS, webUserID, hasBudgetControlNoReallocate, adjust, customerID, year, 0, fromWeek, toWeek);
	}

	/**
	 * The weeks from fromWeek to toWeek, or the month (or, isPeriod, the period, kept as its number) when one is given,
	 * or all months of the year. isDays and webLocale concern the portal's display of the days, not the rows.
	 */
	public ArrayList<PatientDay> getAllPatientDaysPerYearCustomerWeb(int year, long customerID, boolean weekly, int fromWeek, int toWeek, long webUserID,
			boolean checkBudgetRelevant, boolean adjust, int month, boolean isPeriod, boolean isDays, Locale webLocale) throws ServerArchipelException {
		if (weekly) {
			return rows(WEEKS, webUserID, checkBudgetRelevant, adjust, customerID, year, 0, fromWeek, toWeek);
		}
		if (month > 0) {
			// The extra month condition comes after the MONTHS placeholders, so the month is bound
			// after the two zeros and before any 'Y'.
			return rows(MONTHS + " and X.MONTHNUMBER = ?", webUserID, checkBudgetRelevant, adjust, customerID, year, 0, 0, month);
		}
		return rows(MONTHS, webUserID, checkBudgetRelevant, adjust, customerID, year, 0, 0);
	}

	/** The where clause of a range of months over years and of departments by their numbers or ids (on PATIENTDAY X). */
	private static String monthsAndDepartments(long toDepNo, long[] departmentsList) {
		// Months of different years are compared on one scale, year times 100 plus month. From
		// year 7 month 11 to year 8 month 2 gives keys 711 to 802, which takes months 11 and 12 of
		// year 7 and months 1 and 2 of year 8. A list of department ids takes precedence over the
		// number range, the range applies only when toDepNo is above 0, and with neither every
		// department is counted.
		StringBuilder where = new StringBuilder(" X where X.CUSTOMER_ID = ? and X.WEEKNUMBER = ? and X.MONTHNUMBER > ?"
				+ " and X.YEARNUMBER * ? + X.MONTHNUMBER between ? and ?");
		if (departmentsList != null && departmentsList.length > 0) {
			where.append(" and X.DEPARTMENT_ID in (").append(getParams(departmentsList.length)).append(")");
		} else if (toDepNo > 0) {
			where.append(" and X.DEPARTMENT_ID in (select DEPARTMENT_ID from DEPARTMENT where DEPARTMENTNUMBER between ? and ?)");
		}
		return where.toString();
	}

	private static Object[] monthsAndDepartmentsValues(long customerID, int minYear, int maxYear, int fromMonth, int toMonth, long fromDepNo,
			long toDepNo, long[] departmentsList) {
		// Must add one value per placeholder of monthsAndDepartments, in its order and with the
		// same choice of department filter: customer, week 0, month floor 0, the multiplier 100,
		// the two range keys, then the ids or the two department numbers.
		ArrayList<Object> values = new ArrayList<Object>();
		values.add(customerID);
		values.add(0);
		values.add(0);
		values.add(100);
		values.add(minYear * 100 + fromMonth);
		values.add(maxYear * 100 + toMonth);
		if (departmentsList != null && departmentsList.length > 0) {
			for (long departmentID : departmentsList) {
				values.add(departmentID);
			}
		} else if (toDepNo > 0) {
			values.add(fromDepNo);
			values.add(toDepNo);
		}
		return values.toArray();
	}

	/** The sum of the patient days (adjusted: the adjusted ones) of the months and departments. */
	public int getNoOfPatientDays(long webUserID, long customerID, int minYear, int maxYear, int fromMonth, int toMonth, long fromDepNo, long toDepNo,
			boolean adjusted, long[] departmentsList) throws ServerArchipelException {
		int sum = 0;
		// Only month rows are summed, so a week's days are never added on top of its month's; the
		// budget-relevant filter is not applied here.
		for (PatientDay day : rows(monthsAndDepartments(toDepNo, departmentsList), webUserID, false, adjusted,
				monthsAndDepartmentsValues(customerID, minYear, maxYear, fromMonth, toMonth, fromDepNo, toDepNo, departmentsList))) {
			sum += day.getPatientDays();
		}
		return sum;
	}

	/** Per cost centre of the departments: {COSTCENTER_ID (Long), the sum of the patient days (Integer)}. */
	private ArrayList perCostCentre(ArrayList<PatientDay> days) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		// Insertion order keeps the cost centres in the order their departments first appear,
		// which follows the department sort of rows; departments that share a cost centre are
		// merged into one sum.
		LinkedHashMap<Long, Integer> sums = new LinkedHashMap<Long, Integer>();
		for (PatientDay day : days) {
			Long costCenterID = Long.valueOf(selectLong("select COSTCENTER_ID from DEPARTMENT where DEPARTMENT_ID = ?", 0, day.getDepartment().getID()));
			sums.merge(costCenterID, Integer.valueOf(day.getPatientDays()), Integer::sum);
		}
		for (Map.Entry<Long, Integer> sum : sums.entrySet()) {
			result.add(new Object[] { sum.getKey(), sum.getValue() });
		}
		return result;
	}

	/**
	 * Per cost centre, the patient days of the year's months and the departments; the product, size, finishing method,
	 * product group and activity ranges and the dates select the usage that the report sets beside them.
	 */
	public ArrayList getNoOfPatientDaysPerCostCentre(long webUserID, long customerID, int year, int fromMonth, int toMonth, long fromDepNo, long toDepNo,
			boolean adjusted, boolean allProducts, String minPrCode, String maxPrCode, boolean allSizes, String minSzCode, String maxSzCode,
			boolean allFinMeths, String minFmCode, String maxFmCode, boolean allProductGroupss, String minPrGrCode, String maxPrGrCode,
			boolean allActivities, String minAcCode, String maxAcCode, Date startDate, Date endDate) throws ServerArchipelException {
		// The year is passed as both bounds, so the key range stays within that one year, and no
		// id list is given, so departments are filtered by number.
		return perCostCentre(rows(monthsAndDepartments(toDepNo, null), webUserID, false, adjusted,
				monthsAndDepartmentsValues(customerID, year, year, fromMonth, toMonth, fromDepNo, toDepNo, null)));
	}

	public ArrayList getNoOfPatientDaysPerCostCentreNewWeb(long webUserID, long customerID, int minYear, int maxYear, int fromMonth, int toMonth,
			long[] departmentsList) throws ServerArchipelException {
		// Never adjusted and filtered only by the id list; an empty or null list counts every
		// department of the customer.
		return perCostCentre(rows(monthsAndDepartments(0, departmentsList), webUserID, false, false,
				monthsAndDepartmentsValues(customerID, minYear, maxYear, fromMonth, toMonth, 0, 0, departmentsList)));
	}

	/** The patient days of the customer's year count for its budgets only where the department is active. */
	public void updateBudgetNotRelevantPatientInfoForCustomer(long customerID, int year) throws ServerArchipelException {
		// One statement flags every row of the customer's year: 'Y' where its department has
		// ACTIVE 1, and 'N' otherwise, including rows whose department is not found.
		update("update PATIENTDAY P set BUDGETRELEVANT = case when exists (select 1 from DEPARTMENT D where D.DEPARTMENT_ID = P.DEPARTMENT_ID"
				+ " and D.ACTIVE = ?) then ? else ? end where CUSTOMER_ID = ? and YEARNUMBER = ?", 1, "Y", "N", customerID, year);
	}

	/** Stores the lines (PatientDay), a new one (no id) created. */
	public void updatePatientDays(ArrayList lines) throws ServerArchipelException {
		for (Object line : lines) {
			PatientDay day = (PatientDay) line;
			// An id above 0 means the row exists and is overwritten; otherwise the row is
			// inserted. An element that is not a PatientDay fails on the cast, after the earlier
			// elements have already been written.
			if (day.getID() > 0) {
				store(day);
			} else {
				create(day);
			}
		}
	}

	public void updatePatientDaysWeb(ArrayList lines) throws ServerArchipelException {
		updatePatientDays(lines);
	}
}
