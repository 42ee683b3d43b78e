/*
 * Customer special charge price persistence delegate with only the generic operations.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerSpecialChargePrice;
import obvatia.dal.IPersistenceDelegate;

public interface IPDCustomerSpecialChargePrice extends IPersistenceDelegate<CustomerSpecialChargePrice> {

}
