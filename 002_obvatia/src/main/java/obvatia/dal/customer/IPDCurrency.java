/*
 * Currency persistence delegate that adds the code of a currency by id and the plant currency of a
 * business unit.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Currency;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCurrency extends IPersistenceDelegate<Currency> {

	/** The code of the currency. */
	String getCurrencyCode(long currencyID) throws ServerArchipelException;
	Currency getPlantCurrencyByBU(long currentBusinessUnitID) throws ServerArchipelException;
}
