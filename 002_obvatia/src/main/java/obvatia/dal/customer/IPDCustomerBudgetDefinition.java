package obvatia.dal.customer;

import java.sql.Date;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDCustomerBudgetDefinition extends IPersistenceDelegate<CustomerBudgetDefinition> {

	boolean existCustomerBudgetUnit(SelectionCriteria p0) throws ServerArchipelException;
	boolean existsCustomerBudgetDefForCust(long p0, Date p1, Date p2) throws ServerArchipelException;
	boolean existsCustomerBudgetDefinition(long p0, long p1, Date p2) throws ServerArchipelException;
}
