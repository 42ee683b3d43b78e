/*
 * Stores one currency with an exchange rate and the pre-billed and pay-this amounts as a
 * persistent record, new ones with id -1. The fields are independent: nothing here converts the
 * amounts by the rate, so whoever sets them keeps them consistent.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;

/** An invoice's amounts in another currency (the customer's invoice currency or the plant's), at the rate used. */
public class InvoiceHeaderCurrency extends PersistentObject {

	private Currency currency;
	/**
	 * A plain double with no check; it is 0 until set.
	 */
	private double exchangeRate;
	private double preBilledAmount;
	private double payThisAmount;


	public InvoiceHeaderCurrency() {
		this(-1L);
	}

	public InvoiceHeaderCurrency(long id) {
		super(id);
	}


	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public double getExchangeRate() {
		return exchangeRate;
	}

	public void setExchangeRate(double exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public double getPreBilledAmount() {
		return preBilledAmount;
	}

	public void setPreBilledAmount(double preBilledAmount) {
		this.preBilledAmount = preBilledAmount;
	}

	public double getPayThisAmount() {
		return payThisAmount;
	}

	public void setPayThisAmount(double payThisAmount) {
		this.payThisAmount = payThisAmount;
	}
}
