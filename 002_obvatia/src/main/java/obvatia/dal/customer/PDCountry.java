/*
 * Maps COUNTRY rows to Country objects (code and optional default currency) and finds countries:
 * the taxable ones (TAXABLE = 1), and the country of a customer or stockroom through its plant.
 * Plant lookups fetch a COUNTRY_ID with selectLong, -1 meaning none, and countryWithID turns that
 * into a Country or null. getTaxableCountry with an id or -1 is the one query every other taxable
 * lookup uses.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.dal.DbUtils;
import obvatia.dal.PDCodeTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The countries (COUNTRY); TAXABLE marks the countries whose taxes the invoices compute.
 */
@Repository
public class PDCountry extends PDCodeTable<Country> implements IPDCountry {

	public PDCountry() {
		super("COUNTRY", "DEFAULTCURRENCY_ID");
	}

	public static int getNumberOfTaxableCountries() throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select count(*) from COUNTRY where TAXABLE = ?");
			stmt.setInt(1, 1);
			rs = stmt.executeQuery();
			// A count always gives exactly one row, so the result of next() need not be checked.
			rs.next();
			return rs.getInt(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when the handler returns after an error.
		return 0;
	}

	/** The taxable country with the id, or with countryID -1 the first taxable country; null if none. */
	@Override
	public Country getTaxableCountry(long countryID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The id condition and its placeholder are added only for an id other than -1;
			// ordering by COUNTRY_ID makes -1 give the taxable country with the lowest id, so
			// taxable 3 and 8 give 3, while a non-taxable id gives null.
			stmt = Transaction.getConnection().prepareStatement(select
					+ " where TAXABLE = ?" + (countryID != -1 ? " and COUNTRY_ID = ?" : "") + " order by COUNTRY_ID");
			stmt.setInt(1, 1);
			if (countryID != -1) {
				stmt.setLong(2, countryID);
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				return readRow(rs);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	@Override
	public Country getTaxableCountry() throws ServerArchipelException {
		return getTaxableCountry(-1L);
	}

	@Override
	/** The country of the plant of the customer's default business unit; null when it has none. */
	public Country getCountryForCustomerBU(long customerID) throws ServerArchipelException {
		// Any missing link, whether customer, business unit or plant, gives the default -1 and
		// thus null.
		return countryWithID(selectLong("select P.COUNTRY_ID from CUSTOMER C, BUSINESSUNIT BU, PLANT P where BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID"
				+ " and P.PLANT_ID = BU.PLANT_ID and C.CUSTOMER_ID = ?", -1L, customerID));
	}

	@Override
	/** The country of the stockroom's plant; null when it has none. */
	public Country getCountryForStockroom(long stockRoomID) throws ServerArchipelException {
		return countryWithID(selectLong("select P.COUNTRY_ID from STOCKROOM S, PLANT P where P.PLANT_ID = S.PLANT_ID and S.STOCKROOM_ID = ?", -1L, stockRoomID));
	}

	@Override
	/** The customer's country: the addresses hold no country, so that of the plant of its default business unit; null when it has none. */
	public Country getCountryOfCustomer(long customerID) throws ServerArchipelException {
		return getCountryForCustomerBU(customerID);
	}

	/** The country with the id; null for -1 or when there is none. */
	private Country countryWithID(long countryID) throws ServerArchipelException {
		if (countryID == -1L) {
			return null;
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("COUNTRY_ID", SelectionCriteria.EQUAL, Long.valueOf(countryID), SelectionCriteria.AND);
		ArrayList<Country> countries = getCollection(sc);
		return countries.isEmpty() ? null : countries.get(0);
	}

	@Override
	protected Country newRow(long id) {
		return new Country(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, Country country) throws SQLException {
		country.setCode(rs.getString(index++));
		long currencyID = rs.getLong(index++);
		// wasNull keeps a NULL currency as null instead of a Currency with id 0.
		country.setDefaultCurrency(rs.wasNull() ? null : new Currency(currencyID));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, Country country) throws SQLException {
		stmt.setString(index++, country.getCode());
		setID(stmt, index++, country.getDefaultCurrency());
		return index;
	}

	@Override
	public Country getTaxableCountry(long countryID, boolean orFirstTaxable) throws ServerArchipelException {
		Country country = getTaxableCountry(countryID);
		// Falls back only when asked: a non-taxable or unknown id 7 with orFirstTaxable gives the
		// lowest-id taxable country, and null without it.
		return country == null && orFirstTaxable ? getTaxableCountry(-1L) : country;
	}
}
