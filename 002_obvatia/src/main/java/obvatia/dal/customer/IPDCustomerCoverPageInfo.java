/*
 * Creates, loads and removes a customer's cover page info, and checks whether one exists for a
 * customer or an invoice. Loading returns an address.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Address;
import obvatia.bl.customer.CustomerCoverPageInfo;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerCoverPageInfo {

	long create(CustomerCoverPageInfo obj) throws ServerArchipelException;
	boolean existsCustomerCoverPageInfo(long customerID) throws ServerArchipelException;
	boolean existsInvoiceCoverPageInfo(long invoiceID) throws ServerArchipelException;
	Address load(CustomerCoverPageInfo obj) throws ServerArchipelException;
	void remove(long poID) throws ServerArchipelException;
}
