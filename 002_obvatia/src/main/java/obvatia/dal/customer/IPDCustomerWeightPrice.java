/*
 * Customer weight price persistence delegate with only the generic operations.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerWeightPrice;
import obvatia.dal.IPersistenceDelegate;

public interface IPDCustomerWeightPrice extends IPersistenceDelegate<CustomerWeightPrice> {
}
