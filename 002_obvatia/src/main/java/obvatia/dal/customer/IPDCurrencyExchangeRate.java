/*
 * Looks up the exchange rates between a currency and the plant country's currency on an invoice
 * date.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCurrencyExchangeRate {

	ArrayList getExchangeRateForCurrenciesAndDate(long currencyID, long plantCountryCurrencyID, Date invoiceDate) throws ServerArchipelException;
}
