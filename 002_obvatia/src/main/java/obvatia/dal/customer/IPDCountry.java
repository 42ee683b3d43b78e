/*
 * Country persistence delegate. It looks up the country of a customer, of the customer's business
 * unit or of a stockroom. It also finds taxable countries: any taxable country, or by id with an
 * optional fallback to the first taxable one.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Country;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCountry extends IPersistenceDelegate<Country> {

	Country getCountryForCustomerBU(long customerID) throws ServerArchipelException;
	Country getCountryForStockroom(long stockRoomID) throws ServerArchipelException;
	Country getCountryOfCustomer(long customerID) throws ServerArchipelException;
	Country getTaxableCountry() throws ServerArchipelException;
	Country getTaxableCountry(long countryID) throws ServerArchipelException;

	/** The country with the id if it is taxable; else with orFirstTaxable the first taxable country; null if none. */
	Country getTaxableCountry(long countryID, boolean orFirstTaxable) throws ServerArchipelException;
}
