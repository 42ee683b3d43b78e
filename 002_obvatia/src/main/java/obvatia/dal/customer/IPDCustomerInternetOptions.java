package obvatia.dal.customer;

import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerInternetOptions extends IPersistenceDelegate<CustomerInternetOptions> {

	DeliveryScheme loadInfo(CustomerInternetOptions pgpc, boolean po) throws ServerArchipelException;
}
