/*
 * Link record that pairs a customer id with an InvoiceAppendix. Both values are stored as given,
 * and the no-arg constructor passes id -1 to PersistentObject.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/** An appendix that a customer's invoices get. */
public class CustomerInvoiceAppendix extends PersistentObject {

	/**
	 * A bare id, not a Customer, so the customer must be loaded separately when it is needed.
	 */
	private long customerID;
	private InvoiceAppendix invoiceAppendix;

	public CustomerInvoiceAppendix() {
		this(-1L);
	}

	public CustomerInvoiceAppendix(long id) {
		super(id);
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public InvoiceAppendix getInvoiceAppendix() {
		return invoiceAppendix;
	}

	public void setInvoiceAppendix(InvoiceAppendix invoiceAppendix) {
		this.invoiceAppendix = invoiceAppendix;
	}
}
