package obvatia.dal.customer;

import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The countries (COUNTRY); TAXABLE marks the countries whose taxes the invoices compute.
 */
@Repository
public class PDCountry extends PersistenceDelegate<Country> implements IPDCountry {

	private static final String COLUMNS = " COUNTRY_ID, CODE, CURRENCY_ID, SYSTEMUSER_ID, TIMESTAMP ";

	public PDCountry() {
		CREATE = "insert into COUNTRY (" + COLUMNS + ") values (" + getParams(5) + ")";
		STORE = "update COUNTRY set CODE = ?, CURRENCY_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where COUNTRY_ID = ?";
		REMOVE = "delete from COUNTRY where COUNTRY_ID = ?";
		LOAD = "select" + COLUMNS + "from COUNTRY where COUNTRY_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from COUNTRY where COUNTRY_ID = ? for update";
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

	@Override
	public ArrayList<Country> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Country> al = new ArrayList<Country>();
		try {
			String sqlStatement = "select" + COLUMNS + "from COUNTRY where 0=0";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement + " order by CODE");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Country country = new Country(rs.getLong(1));
				read(rs, country);
				al.add(country);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** The taxable country with the id, or with countryID -1 the first taxable country; null if none. */
	@Override
	public Country getTaxableCountry(long countryID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select" + COLUMNS
					+ "from COUNTRY where TAXABLE = 1 and (? = -1 or COUNTRY_ID = ?) order by COUNTRY_ID");
			stmt.setLong(1, countryID);
			stmt.setLong(2, countryID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				Country country = new Country(rs.getLong(1));
				read(rs, country);
				return country;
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
	public void loadInfo(PreparedStatement stmt, Country country) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, country.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, country);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void read(ResultSet rs, Country country) throws SQLException {
		int index = 2;
		country.setCode(rs.getString(index++));
		long currencyID = rs.getLong(index++);
		country.setDefaultCurrency(rs.wasNull() ? null : new Currency(currencyID));
		country.setSystemUserID(rs.getLong(index++));
		country.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public long create(PreparedStatement stmt, Country country, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "COUNTRY");
		country.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, country, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Country country, long sysUserID) throws Exception {
		int index = bind(stmt, 1, country, sysUserID);
		stmt.setLong(index, country.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private static int bind(PreparedStatement stmt, int index, Country country, long sysUserID) throws SQLException {
		stmt.setString(index++, country.getCode());
		if (country.getDefaultCurrency() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, country.getDefaultCurrency().getID());
		}
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}
}
