/*
 * Extends Customer with an int payment type, which is stored without checks and stays 0 until set.
 */
package obvatia.bl.customer;

import java.io.Serializable;

public class Debtor extends Customer implements Serializable {

	private static final long serialVersionUID = 1L;

	private int paymentType;

	public Debtor(long id) {
		super(id);
	}

	public Debtor() {
	}

	public int getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}
}
