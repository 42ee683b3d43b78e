/*
 * Delegate for CUSTOMERBUDGETUNIT on PDGarmentTable, with read and bind hooks that add no columns.
 * It loads a customer's units by customer ID, and it stores units by their flags with a separate
 * update that links new ones to the customer.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.Language;
import obvatia.bl.garment.CustomerBudgetUnit;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/** The budget units of the customers (CUSTOMERBUDGETUNIT). */
@Repository
public class PDCustomerBudgetUnit extends PDGarmentTable<CustomerBudgetUnit> implements IPDCustomerBudgetUnit {

	public PDCustomerBudgetUnit() {
		super("CUSTOMERBUDGETUNIT", "CUSTOMERBUDGETUNIT_ID");
	}

	@Override
	protected CustomerBudgetUnit newRow(long id) {
		return new CustomerBudgetUnit(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, CustomerBudgetUnit po) throws SQLException {
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, CustomerBudgetUnit po) throws SQLException {
		return index;
	}

	/** The budget units of the customer, by code (their code reads the same in every language). */
	@Override
	public List<CustomerBudgetUnit> loadAll(long iD, Language language) throws ServerArchipelException {
		// The code ordering gives the same list for every language.
		return selectRows("CUSTOMER_ID = ? order by CODE", iD);
	}

	/** Stores the customer's budget units by their flags: a new one becomes the customer's, a deleted one is removed. */
	@Override
	public void storeAll(long customerId, ArrayList<CustomerBudgetUnit> budgetUnits) throws ServerArchipelException {
		for (CustomerBudgetUnit budgetUnit : budgetUnits) {
			storeByFlag(budgetUnit);
			// The customer link is written by a second update keyed by the unit's ID. The insert
			// in storeByFlag must therefore have given the unit its ID, and the flag must still
			// read 'I' afterwards.
			if (budgetUnit.getDbFlag() == 'I') {
				update("update CUSTOMERBUDGETUNIT set CUSTOMER_ID = ? where CUSTOMERBUDGETUNIT_ID = ?", customerId, budgetUnit.getID());
			}
		}
	}
}
