package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerLink;

public class PaymentTransaction extends PersistentObject {

	private double amount;
	private CustomerLink customerLink;
	private int messageNumber;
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


}
