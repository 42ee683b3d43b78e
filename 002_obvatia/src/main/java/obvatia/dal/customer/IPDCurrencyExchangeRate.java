package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCurrencyExchangeRate {

	ArrayList getExchangeRateForCurrenciesAndDate(long p0, long p1, Date p2) throws ServerArchipelException;
}
