/*
 * Data access for Budget2 records, adding a read filtered by year, customer, month, web user and
 * budget unit, and a bulk update of lines.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.Budget2;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDBudget2 extends IPersistenceDelegate<Budget2> {

	ArrayList<Budget2> getAllBudgetsPerYearCustomers(int year, long customerID, int month, long webUserID, long budgetUnitID, boolean perDepartment, boolean perPeriod) throws ServerArchipelException;

	void updateBudget2(ArrayList lines) throws ServerArchipelException;
}
