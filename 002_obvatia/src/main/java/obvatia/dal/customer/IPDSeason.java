/*
 * Persistence calls for Season, with season lookups by customer, product, size and finishing
 * method, and a load of all seasons of one season type.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.Season;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSeason extends IPersistenceDelegate<Season> {

	/**
	 * This is the shortest overload; the longer ones add onlyActive and checkSize flags.
	 */
	ArrayList getSeasonsForProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException;
	ArrayList getSeasonsForProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID, boolean onlyActive) throws ServerArchipelException;
	ArrayList getSeasonsForProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID, boolean onlyActive, boolean checkSize) throws ServerArchipelException;
	ArrayList loadAll(long seasonTypeID) throws ServerArchipelException;
}
