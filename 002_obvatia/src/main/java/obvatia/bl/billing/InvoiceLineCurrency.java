/*
 * Pairs a currency with an amount in one persistent record; the only constructor fixes both, since
 * no setters exist, and getters read them back.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;

/** An invoice line's amount in another currency (module INVOICECURRENCY): a credit line carries it over. */
public class InvoiceLineCurrency extends PersistentObject {

	private Currency currency;
	private double amount;

	public InvoiceLineCurrency(long id, Currency currency, double amount) {
		super(id);
		this.currency = currency;
		this.amount = amount;
	}

	public Currency getCurrency() {
		return currency;
	}

	public double getAmount() {
		return amount;
	}
}
