/*
 * Persistence contract for customer budget units, adding a read of all units for an id in a given
 * language and a store of one customer's whole list.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.Language;
import obvatia.bl.garment.CustomerBudgetUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

public interface IPDCustomerBudgetUnit extends IPersistenceDelegate<CustomerBudgetUnit> {

	List<CustomerBudgetUnit> loadAll(long iD, Language language) throws ServerArchipelException;

	void storeAll(long customerId, ArrayList<CustomerBudgetUnit> budgetUnits) throws ServerArchipelException;
}
