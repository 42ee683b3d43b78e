package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.CustomerRentDiscount;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerRentDiscount extends IPersistenceDelegate<CustomerRentDiscount> {

	void copyCustomerRentDiscount(long p0, long p1) throws ServerArchipelException;
	void storeAllCustomerRentDiscounts(ArrayList p0) throws ServerArchipelException;
}
