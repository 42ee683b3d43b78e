/*
 * Customer inventory count persistence delegate with only the generic operations.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerInventoryCount;
import obvatia.dal.IPersistenceDelegate;

public interface IPDCustomerInventoryCount extends IPersistenceDelegate<CustomerInventoryCount> {

}
