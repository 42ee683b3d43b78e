/*
 * Generic persistence for CustomerImageCarePrice, adding nothing beyond IPersistenceDelegate.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.CustomerImageCarePrice;
import obvatia.dal.IPersistenceDelegate;

public interface IPDCustomerImageCarePrice extends IPersistenceDelegate<CustomerImageCarePrice> {



}
