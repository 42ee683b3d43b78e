/*
 * Links a market segment to a general price list in a currency, with a price type and a priority.
 * It mirrors the per-customer price list, with a segment in place of a customer.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class PriceListPerMarketSegment extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Typed only as PersistentObject, so any persistent object can be stored and callers must cast
	 * it on reading.
	 */
	private PersistentObject marketSegment;
	private Currency currency;
	private GeneralPriceList generalPriceList;
	private short priceType;
	/**
	 * A short, like priceType; nothing here ranks lists by it.
	 */
	private short priority;

	public PriceListPerMarketSegment(long id) {
		super(id);
	}

	public PriceListPerMarketSegment() {
	}

	public Currency getCurrency() {
		return currency;
	}

	public GeneralPriceList getGeneralPriceList() {
		return generalPriceList;
	}

	public short getPriceType() {
		return priceType;
	}

	public short getPriority() {
		return priority;
	}


	public PersistentObject getMarketSegment() {
		return marketSegment;
	}

	public void setMarketSegment(PersistentObject marketSegment) {
		this.marketSegment = marketSegment;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public void setGeneralPriceList(GeneralPriceList generalPriceList) {
		this.generalPriceList = generalPriceList;
	}

	public void setPriceType(short priceType) {
		this.priceType = priceType;
	}

	public void setPriority(short priority) {
		this.priority = priority;
	}
}
