/*
 * Customer wash discount persistence delegate that copies discounts from one product list line to
 * another and stores a list of lines.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.CustomerWashDiscount;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerWashDiscount extends IPersistenceDelegate<CustomerWashDiscount> {

	void copyCustomerWashDiscount(long plpcOldID, long plpcNewID) throws ServerArchipelException;
	void storeAllCustomerWashDiscounts(ArrayList lines) throws ServerArchipelException;
}
