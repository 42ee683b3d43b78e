/*
 * Looks up the places that a postal code stands for within one country and returns each as a
 * partly filled Address.
 */
package obvatia.dal.customer;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Address;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/** The postal codes of a country (POSTALCODE): the city, county and state that a postal code stands for. */
@Repository
public class PDPostalCode implements IPDPostalCode {

	/** The places of the postal code in the country, each as an Address of the postal code, city, county and state, by city. */
	public ArrayList getPostalCode(String postalCode, long countryID) throws ServerArchipelException {
		ArrayList addresses = new ArrayList();
		// The code is compared in upper case on both sides, so the case of the input does not
		// matter. One code can give several rows, one per city, and an unknown code gives an empty
		// list.
		for (Object[] row : PersistenceDelegate.queryRows("select POSTALCODE, CITY, COUNTY, STATE from POSTALCODE"
				+ " where COUNTRY_ID = ? and UPPER(POSTALCODE) = UPPER(?) order by CITY", countryID, postalCode)) {
			Address address = new Address();
			// The row values come in the select's column order: postal code, city, county, state.
			address.setZipCode((String) row[0]);
			address.setCity((String) row[1]);
			address.setCounty((String) row[2]);
			address.setState((String) row[3]);
			addresses.add(address);
		}
		return addresses;
	}
}
