package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class CustomerDownPayment extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean alreadyInvoiced;
	private CostCenter costCenter;
	private PaymentTerms paymentTerms;

	public CustomerDownPayment(long id) {
		super(id);
	}

	public CustomerDownPayment() {
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public PaymentTerms getPaymentTerms() {
		return paymentTerms;
	}

	public boolean isAlreadyInvoiced() {
		return alreadyInvoiced;
	}

	/** the amount of the down payment, which its down payment invoice charges */
	private double amount;

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
}
