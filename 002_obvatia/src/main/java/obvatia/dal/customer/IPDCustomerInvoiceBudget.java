/*
 * Loads the customer invoice budgets that criteria select, as budget definitions, and stores a
 * definition's invoice budgets in one call.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDCustomerInvoiceBudget {

	ArrayList<CustomerBudgetDefinition> loadAllCustomerInvoiceBudgets(SelectionCriteria sc) throws ServerArchipelException;
	void storeAll(long definitionID, ArrayList invoiceBudgets) throws ServerArchipelException;
}
