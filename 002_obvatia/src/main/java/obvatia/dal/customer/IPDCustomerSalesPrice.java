/*
 * Customer sales price persistence delegate with only the generic operations.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.dal.IPersistenceDelegate;

public interface IPDCustomerSalesPrice extends IPersistenceDelegate<CustomerSalesPrice> {

}
