package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class PaymentTerms extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private int discountDays;
	private Object discountDays2;
	private int netPaymentDays;
	private double paymentDiscount;
	private Object paymentDiscount2;

	public PaymentTerms(long id) {
		super(id);
	}

	public PaymentTerms() {
	}

	public int getDiscountDays() {
		return discountDays;
	}

	public Object getDiscountDays2() {
		return discountDays2;
	}

	public int getNetPaymentDays() {
		return netPaymentDays;
	}

	public double getPaymentDiscount() {
		return paymentDiscount;
	}

	public Object getPaymentDiscount2() {
		return paymentDiscount2;
	}

	public void setCode(String code) {
		this.code = code;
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
