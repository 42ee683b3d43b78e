package obvatia.dal.customer;

import obvatia.bl.customer.Country;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCountry extends IPersistenceDelegate<Country> {

	Country getCountryForCustomerBU(long p0) throws ServerArchipelException;
	Country getCountryForStockroom(long p0) throws ServerArchipelException;
	Country getCountryOfCustomer(long p0) throws ServerArchipelException;
	Country getTaxableCountry() throws ServerArchipelException;
	Country getTaxableCountry(long p0) throws ServerArchipelException;
}
