/*
 * Describes payment terms with a net payment period and two discount tiers, each a number of days
 * with a discount value. It extends PersistentObjectDesc rather than PersistentObject.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObjectDesc;

public class PaymentTerms extends PersistentObjectDesc implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The first tier pairs discountDays with paymentDiscount, and the second pairs discountDays2
	 * with paymentDiscount2.
	 */
	private int discountDays;
	private int discountDays2;
	private int netPaymentDays;
	/**
	 * A double taken as given; no range or unit is enforced.
	 */
	private double paymentDiscount;
	private double paymentDiscount2;

	public PaymentTerms(long id) {
		super(id);
	}

	public PaymentTerms() {
	}

	public int getDiscountDays() {
		return discountDays;
	}

	public int getDiscountDays2() {
		return discountDays2;
	}

	public int getNetPaymentDays() {
		return netPaymentDays;
	}

	public double getPaymentDiscount() {
		return paymentDiscount;
	}

	public double getPaymentDiscount2() {
		return paymentDiscount2;
	}

	public void setDiscountDays(int discountDays) {
		this.discountDays = discountDays;
	}

	public void setNetPaymentDays(int netPaymentDays) {
		this.netPaymentDays = netPaymentDays;
	}

	public void setPaymentDiscount(double paymentDiscount) {
		this.paymentDiscount = paymentDiscount;
	}
}
