package obvatia.dal.customer;

import obvatia.bl.customer.CustomerRepairPrice;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerRepairPrice {

	void createInfo(CustomerRepairPrice washPrice) throws ServerArchipelException;
}
