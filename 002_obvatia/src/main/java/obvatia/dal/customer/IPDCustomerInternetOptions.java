/*
 * Customer internet options persistence delegate that adds loading the options with a lock flag.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerInternetOptions extends IPersistenceDelegate<CustomerInternetOptions> {

	void loadInfo(CustomerInternetOptions customerInternetOptions, boolean lock) throws ServerArchipelException;
}
