/*
 * Persistence for the invoice appendixes tied to a customer. It loads them all, stores a list of
 * them, and removes one by customer and appendix ID.
 */
package obvatia.dal.billing;

import java.util.ArrayList;

import obvatia.bl.billing.CustomerInvoiceAppendix;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerInvoiceAppendix extends IPersistenceDelegate<CustomerInvoiceAppendix> {

	/** The invoice appendixes of the customer. */
	ArrayList<CustomerInvoiceAppendix> loadAll(long customerID) throws ServerArchipelException;

	void storeCustomerInvoiceAppendix(long customerID, ArrayList invoiceAppendixes) throws ServerArchipelException;

	void removeCustomerInvoiceAppendix(long customerID, long invoiceAppendixID) throws ServerArchipelException;

}
