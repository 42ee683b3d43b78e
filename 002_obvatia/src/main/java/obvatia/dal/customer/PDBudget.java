/*
 * Maps department budgets to the BUDGET table through PDTable and adds three yearly queries and a
 * batch save. All the queries go through rows, which fixes customer and year, limits the result to
 * departments the web user may see, and orders it. The public query methods differ only in their
 * filter on PERIODBUDGET, MONTHNUMBER and WEEKNUMBER. updateBudgets stamps each line with the web
 * user before choosing store or create.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.BudgetPerYearCustomer;
import obvatia.bl.customer.Department;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The budgets of a customer's departments (BUDGET): per department and year the amount of a month, of a budget
 * period (PERIODBUDGET 'Y', its number in MONTHNUMBER) or of a week (MONTHNUMBER 0), with the web user who last set it.
 */
@Repository
public class PDBudget extends PDTable<BudgetPerYearCustomer> implements IPDBudget {

	public PDBudget() {
		// The column list after the second argument must match the order that readColumns and
		// bindColumns use.
		super("BUDGET", "DEPARTMENT_ID, YEARNUMBER, MONTHNUMBER, WEEKNUMBER", "CUSTOMER_ID", "DEPARTMENT_ID", "YEARNUMBER", "MONTHNUMBER", "WEEKNUMBER",
				"PERIODBUDGET", "AMOUNT", "WEBUSER_ID");
	}

	@Override
	protected BudgetPerYearCustomer newRow(long id) {
		return new BudgetPerYearCustomer(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, BudgetPerYearCustomer budget) throws SQLException {
		budget.setCustomerID(rs.getLong(index++));
		budget.setDepartment(new Department(rs.getLong(index++)));
		budget.setYear(rs.getInt(index++));
		budget.setMonth(rs.getInt(index++));
		budget.setWeek(rs.getInt(index++));
		// Any value other than Y, including NULL, reads as false; writes always give Y or N.
		budget.setPeriodBudget("Y".equals(rs.getString(index++)));
		budget.setAmount(rs.getDouble(index++));
		budget.setWebUserID(rs.getLong(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, BudgetPerYearCustomer budget) throws SQLException {
		stmt.setLong(index++, budget.getCustomerID());
		// The department must be set, or this line throws NullPointerException.
		stmt.setLong(index++, budget.getDepartment().getID());
		stmt.setInt(index++, budget.getYear());
		stmt.setInt(index++, budget.getMonth());
		stmt.setInt(index++, budget.getWeek());
		stmt.setString(index++, budget.isPeriodBudget() ? "Y" : "N");
		stmt.setDouble(index++, budget.getAmount());
		stmt.setLong(index++, budget.getWebUserID());
		return index;
	}

	/** The budgets of the where clause (on BUDGET X) that the web user sees, in order of department and time. */
	private ArrayList<BudgetPerYearCustomer> rows(String where, long webUserID, Object... values) throws ServerArchipelException {
		ArrayList<BudgetPerYearCustomer> budgets = new ArrayList<BudgetPerYearCustomer>();
		// Two copies of webUserID are appended after values for the placeholders of
		// OF_WEBUSER_DEPARTMENTS, so values must give customer id, year and then the where
		// clause's own values, in that order. For example, for customer 7, weeks 10 to 12 and web
		// user 5, the weekly query binds [7, year, 0, 10, 12, 5, 5].
		Object[] all = new Object[values.length + 2];
		System.arraycopy(values, 0, all, 0, values.length);
		all[values.length] = all[values.length + 1] = Long.valueOf(webUserID);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(select + " X where X.CUSTOMER_ID = ? and X.YEARNUMBER = ? and " + where + PDWEBUserCustomer.OF_WEBUSER_DEPARTMENTS
					+ " order by X.DEPARTMENT_ID, X.MONTHNUMBER, X.WEEKNUMBER", all);
			rs = stmt.executeQuery();
			while (rs.next()) {
				budgets.add(readRow(rs));
			}
		} catch (Exception e) {
			// Any failure goes to the handler; if the handler returns, the rows read so far are
			// returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return budgets;
	}

	public ArrayList<BudgetPerYearCustomer> getAllBudgetsPerPeriodCustomer(int year, long customerID, long webUserID) throws ServerArchipelException {
		return rows("X.PERIODBUDGET = ? and X.WEEKNUMBER = ?", webUserID, customerID, year, "Y", 0);
	}

	public ArrayList<BudgetPerYearCustomer> getAllMonthlyBudgetsPerYearCustomer(int year, long customerID, long webUserID) throws ServerArchipelException {
		// Monthly budgets are the non-period rows with week 0.
		return rows("X.PERIODBUDGET = ? and X.WEEKNUMBER = ?", webUserID, customerID, year, "N", 0);
	}

	public ArrayList<BudgetPerYearCustomer> getAllWeeklyBudgetsPerYearCustomer(int year, long customerID, int fromWeek, int toWeek, long webUserID)
			throws ServerArchipelException {
		// BETWEEN is inclusive, so both fromWeek and toWeek are returned; MONTHNUMBER 0 marks the
		// week rows.
		return rows("X.MONTHNUMBER = ? and X.WEEKNUMBER between ? and ?", webUserID, customerID, year, 0, fromWeek, toWeek);
	}

	/** Stores the lines (BudgetPerYearCustomer) as set by the web user, a new one (no id) created. */
	public void updateBudgets(ArrayList lines, long webUserId) throws ServerArchipelException {
		for (Object line : lines) {
			BudgetPerYearCustomer budget = (BudgetPerYearCustomer) line;
			// Set before store or create, so that bindColumns writes this user to WEBUSER_ID.
			budget.setWebUserID(webUserId);
			// An id above 0 means the row is already stored; 0 or below creates it. An empty list
			// does nothing, and any element that is not a BudgetPerYearCustomer fails the cast.
			if (budget.getID() > 0) {
				store(budget);
			} else {
				create(budget);
			}
		}
	}
}
