/*
 * Generic persistence for CustomerEasyCarePrice, adding nothing beyond IPersistenceDelegate.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.CustomerEasyCarePrice;
import obvatia.dal.IPersistenceDelegate;

public interface IPDCustomerEasyCarePrice extends IPersistenceDelegate<CustomerEasyCarePrice> {



}
