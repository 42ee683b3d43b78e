/*
 * Customer budget protection persistence delegate with only the generic operations.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerBudgetProtection;
import obvatia.dal.IPersistenceDelegate;

public interface IPDCustomerBudgetProtection extends IPersistenceDelegate<CustomerBudgetProtection> {

}
