/*
 * Maps CUSTOMERBUDGETDEFINITION rows to CustomerBudgetDefinition objects for PDTable, with
 * readColumns and bindColumns walking the columns in the constructor's order and the
 * used-for-invoicing flag stored as "Y" or "N". Period queries go through getOverlapping, which
 * builds criteria for a customer's budgets overlapping a date range, optionally only those used
 * for invoicing. existsCustomerBudgetDefForCust and getCustomerBudgetForInvoice differ only in the
 * range and that flag. Two further checks run plain SQL: one counts CUSTOMERBUDGETUNIT rows by any
 * criteria, the other tests for a budget in force on a date.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The CUSTOMERBUDGETDEFINITION rows: the budgets of a customer, each for the period from its start to its end
 * date; one used for invoicing is charged on the customer's invoices of that period.
 */
@Repository
public class PDCustomerBudgetDefinition extends PDTable<CustomerBudgetDefinition> implements IPDCustomerBudgetDefinition {

	public PDCustomerBudgetDefinition() {
		super("CUSTOMERBUDGETDEFINITION", "CUSTOMER_ID, STARTDATE", "CUSTOMER_ID", "CODE", "DESCRIPTION", "STARTDATE", "ENDDATE",
				"USEDFORINVOICING", "AMOUNT");
	}

	@Override
	protected CustomerBudgetDefinition newRow(long id) {
		return new CustomerBudgetDefinition(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, CustomerBudgetDefinition budget) throws SQLException {
		budget.setCustomer(new Customer(rs.getLong(index++)));
		budget.setCode(rs.getString(index++));
		budget.setDescription(rs.getString(index++));
		budget.setStartDate(rs.getDate(index++));
		budget.setEndDate(rs.getDate(index++));
		// Anything but "Y", NULL included, reads as not used for invoicing.
		budget.setUsedForInvoicing("Y".equals(rs.getString(index++)));
		budget.setAmount(rs.getDouble(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, CustomerBudgetDefinition budget) throws SQLException {
		setID(stmt, index++, budget.getCustomer());
		stmt.setString(index++, budget.getCode());
		stmt.setString(index++, budget.getDescription());
		stmt.setDate(index++, budget.getStartDate());
		stmt.setDate(index++, budget.getEndDate());
		stmt.setString(index++, budget.isUsedForInvoicing() ? "Y" : "N");
		stmt.setDouble(index++, budget.getAmount());
		return index;
	}

	/** The customer's budgets whose period overlaps the one from startDate to endDate. */
	private ArrayList<CustomerBudgetDefinition> getOverlapping(long customerID, Date startDate, Date endDate, boolean onlyForInvoicing)
			throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(customerID), SelectionCriteria.AND);
		// Overlap test: the budget starts no later than endDate and ends no earlier than
		// startDate. Example: the range days 10 to 20 matches a budget of days 18 to 40 (18 <= 20,
		// 40 >= 10) but not one of days 21 to 40.
		sc.addCondition("STARTDATE", SelectionCriteria.LESS_OR_EQUAL, endDate, SelectionCriteria.AND);
		sc.addCondition("ENDDATE", SelectionCriteria.GREATER_OR_EQUAL, startDate, SelectionCriteria.AND);
		if (onlyForInvoicing) {
			sc.addCondition("USEDFORINVOICING", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
		}
		return getCollection(sc);
	}

	@Override
	/** Whether a budget unit of a customer (CUSTOMERBUDGETUNIT) meets the criteria. */
	public boolean existCustomerBudgetUnit(SelectionCriteria sc) throws ServerArchipelException {
		// With no criteria there is no WHERE and no binding, so all rows are counted and any row
		// gives true.
		String where = sc != null ? getSQLWhere(sc) : null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("SELECT COUNT(*) FROM CUSTOMERBUDGETUNIT" + (where != null ? " WHERE " + where : ""));
			if (where != null) {
				// Variables are bound only when a WHERE was built, since only then does the
				// statement hold placeholders.
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			return rs.next() && rs.getInt(1) > 0;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** Whether a budget of the customer lies (partly) in the period from startDate to endDate. */
	@Override
	public boolean existsCustomerBudgetDefForCust(long customerID, Date startDate, Date endDate) throws ServerArchipelException {
		return !getOverlapping(customerID, startDate, endDate, false).isEmpty();
	}

	@Override
	/** Whether a budget of the customer for the budget unit (BUDGETUNIT_ID; any where it is 0 or less) is in force on the date. */
	public boolean existsCustomerBudgetDefinition(long customerID, long budgetUnitId, Date activeAtDate) throws ServerArchipelException {
		// A NULL start or end date counts as open on that side. The date is bound twice, once per
		// bound, and the budget unit id is bound last when its condition is added.
		String sql = "SELECT 1 FROM CUSTOMERBUDGETDEFINITION WHERE CUSTOMER_ID = ? AND (STARTDATE IS NULL OR STARTDATE <= ?) AND (ENDDATE IS NULL OR ENDDATE >= ?)";
		return (budgetUnitId > 0 ? selectValue(sql + " AND BUDGETUNIT_ID = ?", customerID, activeAtDate, activeAtDate, budgetUnitId)
				: selectValue(sql, customerID, activeAtDate, activeAtDate)) != null;
	}

	@Override
	public ArrayList getCustomerBudgetForInvoice(long customerID, Date endDate) throws ServerArchipelException {
		// Passing the same date as both bounds asks for the budgets in force on that day, and only
		// those used for invoicing.
		return getOverlapping(customerID, endDate, endDate, true);
	}
}
