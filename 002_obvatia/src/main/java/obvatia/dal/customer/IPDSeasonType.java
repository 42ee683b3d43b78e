/*
 * Persistence calls for SeasonType, with a check on whether any plpc refers to a season type.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.SeasonType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSeasonType extends IPersistenceDelegate<SeasonType> {

	boolean existsPLPCForSeasonType(long seasonTypeID) throws ServerArchipelException;
}
