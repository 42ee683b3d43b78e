/*
 * Persistent client invoice category holding payment terms, an invoice weight, a minimum invoice
 * weight, and the int codes invoiceLabels and invoiceTo.
 */
package obvatia.bl.pwb;

import obvatia.bl.customer.PaymentTerms;
import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class ClientInvoiceCategory extends PersistentObject implements Serializable {
	private PaymentTerms paymentTerms;
	/**
	 * Kept apart from minimumInvoiceWeight; nothing here checks how the two relate.
	 */
	private double invoiceWeight;


	private int invoiceLabels;
	/**
	 * Int codes defaulting to 0; this class gives their values no meaning.
	 */
	private int invoiceTo;

	private static final long serialVersionUID = 1L;

	public ClientInvoiceCategory() {
	}

	public ClientInvoiceCategory(long id) {
		setID(id);
	}

	public int getInvoiceLabels() {
		return invoiceLabels;
	}

	public void setInvoiceLabels(int invoiceLabels) {
		this.invoiceLabels = invoiceLabels;
	}

	public int getInvoiceTo() {
		return invoiceTo;
	}

	public void setInvoiceTo(int invoiceTo) {
		this.invoiceTo = invoiceTo;
	}

	public PaymentTerms getPaymentTerms() {
		return paymentTerms;
	}

	public void setPaymentTerms(PaymentTerms paymentTerms) {
		this.paymentTerms = paymentTerms;
	}

	public double getInvoiceWeight() {
		return invoiceWeight;
	}

	public void setInvoiceWeight(double invoiceWeight) {
		this.invoiceWeight = invoiceWeight;
	}

	/** the weight a client invoice of this category charges at least */
	private double minimumInvoiceWeight;

	public double getMinimumInvoiceWeight() {
		return minimumInvoiceWeight;
	}

	public void setMinimumInvoiceWeight(double minimumInvoiceWeight) {
		this.minimumInvoiceWeight = minimumInvoiceWeight;
	}
}
