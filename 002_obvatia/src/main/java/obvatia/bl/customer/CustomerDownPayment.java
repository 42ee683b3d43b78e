/*
 * Records a customer down payment together with its cost center and payment terms, and whether it
 * has already been invoiced.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;

public class CustomerDownPayment extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts false and changes only through setAlreadyInvoiced; nothing here keeps it in step with
	 * any invoice line.
	 */
	private boolean alreadyInvoiced;
	private CostCenter costCenter;
	private PaymentTerms paymentTerms;

	/**
	 * Passes the id on to PersistentObject; the amount starts at 0.0.
	 */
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

	/** The amount to pay in advance, and the date it is due on. */
	private double amount;
	private Date downPaymentDate;

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public Date getDownPaymentDate() {
		return downPaymentDate;
	}

	/**
	 * Keeps the caller's Date object itself, not a copy.
	 */
	public void setDownPaymentDate(Date downPaymentDate) {
		this.downPaymentDate = downPaymentDate;
	}

	public void setAlreadyInvoiced(boolean alreadyInvoiced) {
		this.alreadyInvoiced = alreadyInvoiced;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public void setPaymentTerms(PaymentTerms paymentTerms) {
		this.paymentTerms = paymentTerms;
	}
}
