/*
 * Records one received payment as a stored object: its amount, payment date, reference and message
 * number, tied to a customer through a CustomerLink. The class has only accessors and no logic.
 */
package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerLink;

public class PaymentTransaction extends PersistentObject {

	private double amount;
	private CustomerLink customerLink;
	private int messageNumber;
	/**
	 * A java.sql.Date, so the payment is dated by day.
	 */
	private Date paymentDate;
	private String reference;

	public PaymentTransaction() {
		this(-1L);
	}

	public PaymentTransaction(long id) {
		super(id);
	}

	public double getAmount() {
		return amount;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public int getMessageNumber() {
		return messageNumber;
	}

	public Date getPaymentDate() {
		return paymentDate;
	}

	public String getReference() {
		return reference;
	}



	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public void setMessageNumber(int messageNumber) {
		this.messageNumber = messageNumber;
	}

	public void setPaymentDate(Date paymentDate) {
		this.paymentDate = paymentDate;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}
}
