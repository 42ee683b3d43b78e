/*
 * Delegate for BUDGET2 on PDGarmentTable, with the row mapping hooks returning the index
 * unchanged. Reading builds a parameterised where clause for selectRows. Writing hands each line
 * to storeByFlag.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.Budget2;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

import org.springframework.stereotype.Repository;

/** The budgets of the customers per year and period (BUDGET2). */
@Repository
public class PDBudget2 extends PDGarmentTable<Budget2> implements IPDBudget2 {

	public PDBudget2() {
		super("BUDGET2", "BUDGET2_ID");
	}

	@Override
	protected Budget2 newRow(long id) {
		return new Budget2(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, Budget2 po) throws SQLException {
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, Budget2 po) throws SQLException {
		return index;
	}

	/**
	 * The customer's budgets of the year: of the budget unit (any when -1), of the month's period when per period (else
	 * the year's, period 0), per department (else the customer's, no department); with a web user (above 0) limited to
	 * departments of the customer (WEBUSERDEPARTMENT), only those of his departments.
	 */
	@Override
	public ArrayList<Budget2> getAllBudgetsPerYearCustomers(int year, long customerID, int month, long webUserID, long budgetUnitID, boolean perDepartment, boolean perPeriod) throws ServerArchipelException {
		// The first three values fill the first three placeholders in order. With month 7, PERIOD
		// is 7 per period and 0 otherwise.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(customerID, year, perPeriod ? month : 0));
		// Any values added for the optional conditions must follow in the order their placeholders
		// appear in the text. A budget passes the web user filter if it has no department, if the
		// user has no department rows for this customer (and so is not restricted), or if its
		// department is one of his. Both subqueries take webUserID, so it is added twice.
		String condition = "CUSTOMER_ID = ? and BUDGETYEAR = ? and PERIOD = ? and DEPARTMENT_ID is " + (perDepartment ? "not null" : "null")
				+ onlyIf(budgetUnitID != -1, " and CUSTOMERBUDGETUNIT_ID = ?", values, budgetUnitID)
				+ onlyIf(webUserID > 0, " and (DEPARTMENT_ID is null or not exists (select 1 from WEBUSERCUSTOMER WUC, WEBUSERDEPARTMENT WUD where WUD.WEBUSERCUSTOMER_ID = WUC.WEBUSERCUSTOMER_ID"
						+ " and WUC.WEBUSER_ID = ? and WUC.CUSTOMER_ID = BUDGET2.CUSTOMER_ID) or DEPARTMENT_ID in (select WUD.DEPARTMENT_ID from WEBUSERCUSTOMER WUC, WEBUSERDEPARTMENT WUD"
						+ " where WUD.WEBUSERCUSTOMER_ID = WUC.WEBUSERCUSTOMER_ID and WUC.WEBUSER_ID = ? and WUC.CUSTOMER_ID = BUDGET2.CUSTOMER_ID))", values, webUserID, webUserID);
		// Rows come grouped by department, and within a department in the order of their IDs.
		return selectRows(condition + " order by DEPARTMENT_ID, BUDGET2_ID", values.toArray());
	}

	/** Stores the budget lines by their flags. */
	@Override
	public void updateBudget2(ArrayList lines) throws ServerArchipelException {
		// Every element must be a Budget2, or the cast throws ClassCastException.
		for (Object line : lines) {
			storeByFlag((Budget2) line);
		}
	}
}
