/*
 * Reads a customer's budgets for a year, by period, by month or over a range of weeks, each for a
 * web user. It also writes edited budget lines back under a web user id.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.BudgetPerYearCustomer;
import obvatia.exceptions.ServerArchipelException;

public interface IPDBudget {

	ArrayList<BudgetPerYearCustomer> getAllBudgetsPerPeriodCustomer(int year, long customerID, long webUserID) throws ServerArchipelException;
	ArrayList<BudgetPerYearCustomer> getAllMonthlyBudgetsPerYearCustomer(int year, long customerID, long webUserID) throws ServerArchipelException;
	ArrayList<BudgetPerYearCustomer> getAllWeeklyBudgetsPerYearCustomer(int year, long customerID, int fromWeek, int toWeek, long webUserID) throws ServerArchipelException;
	void updateBudgets(ArrayList lines, long webUserId) throws ServerArchipelException;
}
