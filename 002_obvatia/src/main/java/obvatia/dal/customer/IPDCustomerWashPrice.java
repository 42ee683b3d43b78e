/*
 * Customer wash price persistence delegate that copies prices from one product list line to
 * another.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerWashPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerWashPrice extends IPersistenceDelegate<CustomerWashPrice> {

	void copyCustomerWashPrice(long plpcOldID, long plpcNewID) throws ServerArchipelException;
}
