package obvatia.bl.contract;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.PaymentTerms;

public class ContractComponentPayment extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int financeChargeDays;
	private PaymentTerms paymentTerms;
	private int putFinanceChargeOn;

	public ContractComponentPayment(long p0) {
		super(p0);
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

	public void setFinanceChargeDays(int p0) {
		this.financeChargeDays = p0;
	}

	public void setPaymentTerms(PaymentTerms p0) {
		this.paymentTerms = p0;
	}

	public void setPutFinanceChargeOn(int p0) {
		this.putFinanceChargeOn = p0;
	}

}
