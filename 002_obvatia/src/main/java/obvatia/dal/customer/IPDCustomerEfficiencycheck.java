package obvatia.dal.customer;

import obvatia.bl.customer.CustomerEfficiencyCheck;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerEfficiencycheck {

	void CreateOrStoreCustomerEfficiencyCheck(CustomerEfficiencyCheck p0) throws ServerArchipelException;
	CustomerEfficiencyCheck getCustomerEfficiencyCheck(long p0) throws ServerArchipelException;
}
