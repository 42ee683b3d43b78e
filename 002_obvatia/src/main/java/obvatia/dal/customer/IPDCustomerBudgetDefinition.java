package obvatia.dal.customer;

import java.sql.Date;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDCustomerBudgetDefinition extends IPersistenceDelegate<CustomerBudgetDefinition> {

	boolean existCustomerBudgetUnit(SelectionCriteria sc) throws ServerArchipelException;
	boolean existsCustomerBudgetDefForCust(long customerID, Date startDate, Date endDate) throws ServerArchipelException;
	boolean existsCustomerBudgetDefinition(long customerID, long budgetUnitId, Date activeAtDateL) throws ServerArchipelException;
}
