package obvatia.dal.customer;

import obvatia.bl.customer.PriceListPerMarketSegment;
import obvatia.dal.IPersistenceDelegate;

public interface IPDPriceListPerMarketSegment extends IPersistenceDelegate<PriceListPerMarketSegment> {

}
