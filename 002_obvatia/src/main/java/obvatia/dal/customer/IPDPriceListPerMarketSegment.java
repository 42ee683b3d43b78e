/*
 * Persists PriceListPerMarketSegment and adds a bulk load keyed by one market segment ID.
 */
package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;
import java.util.ArrayList;
import obvatia.bl.customer.PriceListPerMarketSegment;
import obvatia.dal.IPersistenceDelegate;

public interface IPDPriceListPerMarketSegment extends IPersistenceDelegate<PriceListPerMarketSegment> {


	/** The price lists predefined for the market segment. */
	ArrayList loadAll(long marketSegmentID) throws ServerArchipelException;
}
