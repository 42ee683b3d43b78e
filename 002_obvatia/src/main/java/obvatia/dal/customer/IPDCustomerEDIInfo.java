/*
 * Creates and loads a customer's EDI info and checks whether the customer already has one.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerEDIInfo;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerEDIInfo {

	long create(CustomerEDIInfo obj) throws ServerArchipelException;
	boolean existsCustomerEDIInfo(long customerID) throws ServerArchipelException;
	void load(CustomerEDIInfo obj) throws ServerArchipelException;
}
