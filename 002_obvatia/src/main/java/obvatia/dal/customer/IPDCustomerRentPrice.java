package obvatia.dal.customer;

import obvatia.bl.customer.CustomerRentPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerRentPrice extends IPersistenceDelegate<CustomerRentPrice> {

	void copyCustomerRentPrice(long p0, long p1) throws ServerArchipelException;
	void updateCustomerRentPriceCoefficient(long p0, double p1) throws ServerArchipelException;
}
