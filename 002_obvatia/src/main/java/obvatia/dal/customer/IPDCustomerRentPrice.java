/*
 * Customer rent price persistence delegate that copies prices between product list lines and sets
 * a customer's price coefficient.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerRentPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerRentPrice extends IPersistenceDelegate<CustomerRentPrice> {

	void copyCustomerRentPrice(long plpcOldID, long plpcNewID) throws ServerArchipelException;
	void updateCustomerRentPriceCoefficient(long customerId, double coefficient) throws ServerArchipelException;
}
