/*
 * Maps CURRENCY rows to Currency objects, reading and binding code, decimals, invoice amount
 * decimals, exchange rate and rounding method in the order the constructor names them. It offers
 * two lookups: a currency's code by id, and the default currency of the country of a business
 * unit's plant.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Currency;
import obvatia.dal.PDCodeTable;
import obvatia.exceptions.ServerArchipelException;

/**
 * The currencies (table CURRENCY): code, price decimals, invoice amount decimals, exchange rate and the rounding of an
 * invoice's total amounts (3: to whole units).
 */
@Repository
public class PDCurrency extends PDCodeTable<Currency> implements IPDCurrency {

	public PDCurrency() {
		super("CURRENCY", "DECIMALS", "INVOICEAMOUNTDECIMALS", "EXCHANGERATE", "ROUNDINGMETHOD");
	}

	@Override
	protected Currency newRow(long id) {
		return new Currency(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, Currency currency) throws SQLException {
		currency.setCode(rs.getString(index++));
		currency.setDecimals(rs.getInt(index++));
		currency.setInvoiceAmountDecimals(rs.getInt(index++));
		// The exchange rate is held as a double, so it is stored and read with binary
		// floating-point precision.
		currency.setExchangeRate(rs.getDouble(index++));
		currency.setRoundingMethod(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, Currency currency) throws SQLException {
		stmt.setString(index++, currency.getCode());
		stmt.setInt(index++, currency.getDecimals());
		stmt.setInt(index++, currency.getInvoiceAmountDecimals());
		stmt.setDouble(index++, currency.getExchangeRate());
		stmt.setInt(index++, currency.getRoundingMethod());
		return index;
	}

	public String getCurrencyCode(long currencyID) throws ServerArchipelException {
		Currency currency = new Currency(currencyID);
		// loadInfo fills the Currency made for the id, and the code it then holds is what comes
		// back.
		loadInfo(currency);
		return currency.getCode();
	}

	/** The currency of the country of the business unit's plant; null when it has none. */
	public Currency getPlantCurrencyByBU(long currentBusinessUnitID) throws ServerArchipelException {
		// The subquery walks from business unit to plant to country to its default currency; a
		// break anywhere, or a country without a default currency, gives no row and so null.
		ArrayList<Currency> currencies = selectInOrder("CURRENCY_ID = (select CO.DEFAULTCURRENCY_ID from BUSINESSUNIT B join PLANT P on P.PLANT_ID = B.PLANT_ID"
				+ " join COUNTRY CO on CO.COUNTRY_ID = P.COUNTRY_ID where B.BUSINESSUNIT_ID = ?)", currentBusinessUnitID);
		return currencies.isEmpty() ? null : currencies.get(0);
	}
}
