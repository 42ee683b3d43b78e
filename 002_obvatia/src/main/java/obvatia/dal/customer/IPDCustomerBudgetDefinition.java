/*
 * Customer budget definition persistence delegate. It adds existence checks: a budget unit
 * matching criteria, a customer's definition within a date range, and one active on a date for a
 * budget unit. It also gives the definitions used for invoicing.
 */
package obvatia.dal.customer;

import java.sql.Date;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.util.ArrayList;

public interface IPDCustomerBudgetDefinition extends IPersistenceDelegate<CustomerBudgetDefinition> {

	boolean existCustomerBudgetUnit(SelectionCriteria sc) throws ServerArchipelException;
	boolean existsCustomerBudgetDefForCust(long customerID, Date startDate, Date endDate) throws ServerArchipelException;
	boolean existsCustomerBudgetDefinition(long customerID, long budgetUnitId, Date activeAtDateL) throws ServerArchipelException;

	/** The customer's budget definitions used for invoicing that are in force on the end date. */
	ArrayList getCustomerBudgetForInvoice(long customerID, Date endDate) throws ServerArchipelException;
}
