/*
 * Persistence for soil counts, adding size-ratio lookups per product or customer and marking
 * processed quantities.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import obvatia.bl.billing.SoilCount;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSoilCount extends IPersistenceDelegate<SoilCount> {

	ArrayList getSizeRatioLines(SoilCount soilCount, long productID) throws ServerArchipelException;
	SoilCount getSoilLinesSizeRatio(SoilCount soilCount, long customerID) throws ServerArchipelException;
	/** Marks what the count's lines counted (soil, clean return, heavy soil) as processed. */
	void updateProcessedQuantities(long soilCountID) throws ServerArchipelException;
	/**
	 * Takes the route control and stop, plus a flag for the exchange case.
	 */
	ArrayList getSoilCountsOfStops(long routeControlID, long stopID, boolean createForExchange) throws ServerArchipelException;

}
