/*
 * Customer rent discount persistence delegate that copies discounts from one product list line to
 * another and stores a list of lines.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.CustomerRentDiscount;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerRentDiscount extends IPersistenceDelegate<CustomerRentDiscount> {

	void copyCustomerRentDiscount(long plpcOldID, long plpcNewID) throws ServerArchipelException;
	void storeAllCustomerRentDiscounts(ArrayList lines) throws ServerArchipelException;
}
