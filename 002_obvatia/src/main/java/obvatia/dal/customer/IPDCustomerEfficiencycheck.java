/*
 * Reads a customer's efficiency check by customer id, and creates or stores one through a single
 * call.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerEfficiencyCheck;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerEfficiencycheck {

	void CreateOrStoreCustomerEfficiencyCheck(CustomerEfficiencyCheck customerEfficiencyCheck) throws ServerArchipelException;
	CustomerEfficiencyCheck getCustomerEfficiencyCheck(long customerID) throws ServerArchipelException;
}
