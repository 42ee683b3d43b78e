/*
 * Maps a country ID to its postal code definition ID.
 */
package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

public interface IPDPostalCodeDefinition {

	long getDefIDPerCountry(long countryID) throws ServerArchipelException;
}
