package obvatia.dal.customer;

import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.dal.DbUtils;
import obvatia.dal.PDCodeTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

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
			stmt = Transaction.getConnection().prepareStatement("select count(*) from COUNTRY where TAXABLE = 1");
			rs = stmt.executeQuery();
			rs.next();
			return rs.getInt(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	/** The taxable country with the id, or with countryID -1 the first taxable country; null if none. */
	@Override
	public Country getTaxableCountry(long countryID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(select
					+ " where TAXABLE = 1 and (? = -1 or COUNTRY_ID = ?) order by COUNTRY_ID");
			stmt.setLong(1, countryID);
			stmt.setLong(2, countryID);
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
	public Country getCountryForCustomerBU(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCountry.getCountryForCustomerBU: no CUSTOMER table yet");
	}

	@Override
	public Country getCountryForStockroom(long stockRoomID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCountry.getCountryForStockroom: no STOCKROOM table yet");
	}

	@Override
	public Country getCountryOfCustomer(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCountry.getCountryOfCustomer: no CUSTOMER table yet");
	}

	@Override
	protected Country newRow(long id) {
		return new Country(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, Country country) throws SQLException {
		country.setCode(rs.getString(index++));
		long currencyID = rs.getLong(index++);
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
		return country == null && orFirstTaxable ? getTaxableCountry(-1L) : country;
	}
}
