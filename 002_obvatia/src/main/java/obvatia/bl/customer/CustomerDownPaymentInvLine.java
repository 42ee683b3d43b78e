package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLine;

public class CustomerDownPaymentInvLine extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private InvoiceLine creditInvoiceLine;
	private CustomerDownPayment customerDownPayment;
	private InvoiceLine invoiceLine;

	public CustomerDownPaymentInvLine(long p0) {
		super(p0);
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

	public void setCreditInvoiceLine(InvoiceLine p0) {
		this.creditInvoiceLine = p0;
	}

	public void setInvoiceLine(InvoiceLine p0) {
		this.invoiceLine = p0;
	}

}
