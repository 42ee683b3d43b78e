package obvatia.dal.customer;

import obvatia.bl.customer.CustomerWeightPrice;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerWeightPrice {

	void createInfo(CustomerWeightPrice washPrice) throws ServerArchipelException;
}
