/*
 * Customer repair price persistence delegate with only the generic operations.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerRepairPrice;
import obvatia.dal.IPersistenceDelegate;

public interface IPDCustomerRepairPrice extends IPersistenceDelegate<CustomerRepairPrice> {
}
