/*
 * Maps InvoiceHeaderCurrency objects to INVOICEHEADERCURRENCY rows for the generic child
 * persistence base. The constructor hands the base the insert, update and delete texts, and
 * create, store and remove bind them in their placeholder order. The invoice header id together
 * with the currency id identifies a row, so create returns the parent id rather than a new key.
 * Reads go through selectObjects with SELECT, ordered by header and currency. Loading a single row
 * on its own throws UnsupportedOperationException.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeaderCurrency;
import obvatia.bl.customer.Currency;
import obvatia.dal.PDPOChild;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * An invoice's amounts in other currencies (INVOICEHEADERCURRENCY, one row per invoice and currency): the rate and
 * the pre-billed and pay-this amounts in that currency. A row's id is its invoice's, as the credit invoice's copies
 * are made (BillingService).
 */
@Repository
public class PDInvoiceHeaderCurrency extends PDPOChild<InvoiceHeaderCurrency> implements IPDInvoiceHeaderCurrency {

	/**
	 * The column order here fixes positions 1 to 7, which the reader in getCollection uses.
	 */
	private static final String SELECT = "select INVOICEHEADER_ID, CURRENCY_ID, EXCHANGERATE, PREBILLEDAMOUNT, PAYTHISAMOUNT, SYSTEMUSER_ID, TIMESTAMP"
			+ " from INVOICEHEADERCURRENCY";

	public PDInvoiceHeaderCurrency() {
		super("insert into INVOICEHEADERCURRENCY (INVOICEHEADER_ID, CURRENCY_ID, EXCHANGERATE, PREBILLEDAMOUNT, PAYTHISAMOUNT, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (?, ?, ?, ?, ?, ?, ?)",
				"update INVOICEHEADERCURRENCY set EXCHANGERATE = ?, PREBILLEDAMOUNT = ?, PAYTHISAMOUNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
						+ " where INVOICEHEADER_ID = ? and CURRENCY_ID = ?",
				"delete from INVOICEHEADERCURRENCY where INVOICEHEADER_ID = ? and CURRENCY_ID = ?");
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// Returns the id of the object passed; the insert, update and delete bind it as
		// INVOICEHEADER_ID.
		return po.getID();
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, InvoiceHeaderCurrency po, long sysUserID) throws Exception {
		// The binding order follows the insert's column list: header, currency, rate, pre-billed
		// amount, pay-this amount, user, time.
		stmt.setLong(1, parentID);
		stmt.setLong(2, po.getCurrency().getID());
		stmt.setDouble(3, po.getExchangeRate());
		stmt.setDouble(4, po.getPreBilledAmount());
		stmt.setDouble(5, po.getPayThisAmount());
		stmt.setLong(6, sysUserID);
		stmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		// No key is generated; the row is identified by the header id and its currency.
		return parentID;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, InvoiceHeaderCurrency po, long sysUserID) throws Exception {
		// The changed columns take parameters 1 to 5 and the key takes 6 and 7, as in the update
		// text. A store can change the rate, the amounts, the user and the time, never the
		// currency of a row.
		stmt.setDouble(1, po.getExchangeRate());
		stmt.setDouble(2, po.getPreBilledAmount());
		stmt.setDouble(3, po.getPayThisAmount());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(6, parentID);
		stmt.setLong(7, po.getCurrency().getID());
		// Zero updated rows means there is no row for this invoice and currency. This is raised as
		// an SQLException carrying the NO_DATA_FOUND code; no row is inserted instead.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, InvoiceHeaderCurrency po) throws SQLException {
		stmt.setLong(1, parentID);
		stmt.setLong(2, po.getCurrency().getID());
		// A delete that matches no row is not treated as an error, unlike in store.
		stmt.executeUpdate();
	}

	/** The invoice's amounts in other currencies, by currency. */
	@Override
	public ArrayList loadAll(long parentID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("INVOICEHEADER_ID", SelectionCriteria.EQUAL, Long.valueOf(parentID), SelectionCriteria.AND);
		return getCollection(sc);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The lambda reads the SELECT columns by position; every object it builds gets dbFlag X
		// before it is returned.
		return selectObjects(SELECT, sc, "INVOICEHEADER_ID, CURRENCY_ID", rs -> {
			InvoiceHeaderCurrency po = new InvoiceHeaderCurrency(rs.getLong(1));
			po.setCurrency(new Currency(rs.getLong(2)));
			po.setExchangeRate(rs.getDouble(3));
			po.setPreBilledAmount(rs.getDouble(4));
			po.setPayThisAmount(rs.getDouble(5));
			po.setSystemUserID(rs.getLong(6));
			po.setTimestamp(rs.getTimestamp(7));
			po.setDbFlag('X');
			return po;
		});
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceHeaderCurrency po) throws Exception {
		throw new UnsupportedOperationException("PDInvoiceHeaderCurrency.loadInfo");
	}
}
