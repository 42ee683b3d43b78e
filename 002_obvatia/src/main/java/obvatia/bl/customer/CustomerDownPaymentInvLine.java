/*
 * Links a CustomerDownPayment to two InvoiceLine objects, an invoice line and a credit invoice
 * line, each held as a direct reference.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLine;

public class CustomerDownPaymentInvLine extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each reference stays null until its setter is called, so a line that has not been set reads
	 * back as null.
	 */
	private InvoiceLine creditInvoiceLine;
	private CustomerDownPayment customerDownPayment;
	private InvoiceLine invoiceLine;

	/**
	 * Passes the id on to PersistentObject.
	 */
	public CustomerDownPaymentInvLine(long id) {
		super(id);
	}

	public CustomerDownPaymentInvLine() {
	}

	public InvoiceLine getCreditInvoiceLine() {
		return creditInvoiceLine;
	}

	public CustomerDownPayment getCustomerDownPayment() {
		return customerDownPayment;
	}

	public InvoiceLine getInvoiceLine() {
		return invoiceLine;
	}

	public void setCreditInvoiceLine(InvoiceLine creditInvoiceLine) {
		this.creditInvoiceLine = creditInvoiceLine;
	}

	public void setInvoiceLine(InvoiceLine invoiceLine) {
		this.invoiceLine = invoiceLine;
	}

	public void setCustomerDownPayment(CustomerDownPayment customerDownPayment) {
		this.customerDownPayment = customerDownPayment;
	}
}
