package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Currency;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The currencies (table CURRENCY): code, price decimals, invoice amount decimals and exchange rate.
 */
@Repository
public class PDCurrency extends PersistenceDelegate<Currency> implements IPDCurrency {

	private static final String COLUMNS = "CURRENCY_ID, CODE, DECIMALS, INVOICEAMOUNTDECIMALS, EXCHANGERATE";

	public PDCurrency() {
		CREATE = "insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, INVOICEAMOUNTDECIMALS, EXCHANGERATE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, SYSTIMESTAMP)";
		STORE = "update CURRENCY set CODE = ?, DECIMALS = ?, INVOICEAMOUNTDECIMALS = ?, EXCHANGERATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = SYSTIMESTAMP where CURRENCY_ID = ?";
		LOAD = "select " + COLUMNS + " from CURRENCY where CURRENCY_ID = ?";
		REMOVE = "delete from CURRENCY where CURRENCY_ID = ?";
	}

	private static void read(ResultSet rs, Currency currency) throws SQLException {
		currency.setID(rs.getLong(1));
		currency.setCode(rs.getString(2));
		currency.setDecimals(rs.getInt(3));
		currency.setInvoiceAmountDecimals(rs.getInt(4));
		currency.setExchangeRate(rs.getDouble(5));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Currency po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** The currencies that meet the criteria (properties name the columns), by code. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList currencies = new ArrayList();
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + COLUMNS + " from CURRENCY" + (where != null ? " where " + where : "") + " order by CODE");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Currency currency = new Currency();
				read(rs, currency);
				currencies.add(currency);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return currencies;
	}

	@Override
	public long create(PreparedStatement stmt, Currency po, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "CURRENCY");
		stmt.setLong(1, id);
		stmt.setString(2, po.getCode());
		stmt.setInt(3, po.getDecimals());
		stmt.setInt(4, po.getInvoiceAmountDecimals());
		stmt.setDouble(5, po.getExchangeRate());
		stmt.setLong(6, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Currency po, long sysUserID) throws Exception {
		stmt.setString(1, po.getCode());
		stmt.setInt(2, po.getDecimals());
		stmt.setInt(3, po.getInvoiceAmountDecimals());
		stmt.setDouble(4, po.getExchangeRate());
		stmt.setLong(5, sysUserID);
		stmt.setLong(6, po.getID());
		stmt.executeUpdate();
	}

	public String getCurrencyCode(long currencyID) throws ServerArchipelException {
		Currency currency = new Currency(currencyID);
		loadInfo(currency);
		return currency.getCode();
	}

	/** The currency of the country of the business unit's plant; null when it has none. */
	public Currency getPlantCurrencyByBU(long currentBusinessUnitID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select CU.CURRENCY_ID, CU.CODE, CU.DECIMALS, CU.INVOICEAMOUNTDECIMALS, CU.EXCHANGERATE from BUSINESSUNIT B"
					+ " join PLANT P on P.PLANT_ID = B.PLANT_ID join COUNTRY CO on CO.COUNTRY_ID = P.COUNTRY_ID"
					+ " join CURRENCY CU on CU.CURRENCY_ID = CO.DEFAULTCURRENCY_ID where B.BUSINESSUNIT_ID = ?");
			stmt.setLong(1, currentBusinessUnitID);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			Currency currency = new Currency();
			read(rs, currency);
			return currency;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
