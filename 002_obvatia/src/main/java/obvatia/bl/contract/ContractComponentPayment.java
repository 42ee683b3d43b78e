/*
 * Stores a contract's payment settings as the payment terms object plus two int settings for
 * finance charges. Values pass through unchecked, so negative or zero day counts are kept as
 * given, and paymentTerms stays null until it is set.
 */
package obvatia.bl.contract;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.PaymentTerms;

public class ContractComponentPayment extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int financeChargeDays;
	private PaymentTerms paymentTerms;
	/**
	 * A plain int code that this class stores without interpreting it or checking its range.
	 */
	private int putFinanceChargeOn;

	public ContractComponentPayment(long id) {
		super(id);
	}

	public ContractComponentPayment() {
	}

	public int getFinanceChargeDays() {
		return financeChargeDays;
	}

	public PaymentTerms getPaymentTerms() {
		return paymentTerms;
	}

	public int getPutFinanceChargeOn() {
		return putFinanceChargeOn;
	}

	public void setFinanceChargeDays(int financeChargeDays) {
		this.financeChargeDays = financeChargeDays;
	}

	public void setPaymentTerms(PaymentTerms paymentTerms) {
		this.paymentTerms = paymentTerms;
	}

	public void setPutFinanceChargeOn(int putFinanceChargeOn) {
		this.putFinanceChargeOn = putFinanceChargeOn;
	}

}
