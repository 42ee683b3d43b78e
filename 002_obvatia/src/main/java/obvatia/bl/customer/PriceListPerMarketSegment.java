package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class PriceListPerMarketSegment extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Currency currency;
	private GeneralPriceList generalPriceList;
	private int priceType;
	private int priority;

	public PriceListPerMarketSegment(long p0) {
		super(p0);
	}

	public PriceListPerMarketSegment() {
	}

	public Currency getCurrency() {
		return currency;
	}

	public GeneralPriceList getGeneralPriceList() {
		return generalPriceList;
	}

	public int getPriceType() {
		return priceType;
	}

	public int getPriority() {
		return priority;
	}

}
