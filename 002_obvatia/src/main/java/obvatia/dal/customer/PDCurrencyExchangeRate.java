/*
 * Finds the exchange rate from one currency into another that applies on a date. The query keeps
 * only the rates dated on or before that date and sorts them newest first, so the latest rate that
 * has already started wins. The result is an untyped two-element list, so callers read it by
 * position.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The exchange rates from one currency into another, each from its date on (CURRENCYEXCHANGERATE).
 */
@Repository
public class PDCurrencyExchangeRate implements IPDCurrencyExchangeRate {

	/** The rate (Double) valid on the date and the date it is valid from (Date); empty when there is none. */
	public ArrayList getExchangeRateForCurrenciesAndDate(long currencyID, long plantCountryCurrencyID, Date invoiceDate) throws ServerArchipelException {
		ArrayList rateAndDate = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select EXCHANGERATE, EXCHANGERATEDATE from CURRENCYEXCHANGERATE"
					+ " where FROMCURRENCY_ID = ? and TOCURRENCY_ID = ? and EXCHANGERATEDATE <= ? order by EXCHANGERATEDATE desc");
			stmt.setLong(1, currencyID);
			stmt.setLong(2, plantCountryCurrencyID);
			stmt.setDate(3, invoiceDate);
			rs = stmt.executeQuery();
			// Only the first row is read. With rates dated 1 March and 1 June and an invoice date
			// of 15 May, the 1 March rate is returned.
			if (rs.next()) {
				rateAndDate.add(Double.valueOf(rs.getDouble(1)));
				rateAndDate.add(rs.getDate(2));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return rateAndDate;
	}
}
