/*
 * Reads and writes CASHAPPLICATIONSHADOW rows, each applying an amount of a credit AR transaction
 * shadow to a debit AR transaction. The constructor gives the PersistenceDelegate base its insert,
 * update, load and delete SQL. create, store and loadInfo then fill and run the statements they
 * are handed. bindFields and read share one column order, the one in COLUMNS, so the insert, the
 * update and every select stay aligned. getCollection builds its own select from SelectionCriteria
 * and reuses read for each row.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionShadow;
import obvatia.bl.billing.CashApplicationShadow;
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
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Maps CashApplicationShadow rows: a route payment (credit shadow) applied to an invoice's debit
 * AR transaction, waiting for the AR export.
 */
@Repository
public final class PDCashApplicationShadow extends PersistenceDelegate<CashApplicationShadow> implements IPDCashApplicationShadow {

	/**
	 * The id comes first. bindFields writes, and read reads, the other nine columns in exactly
	 * this order. Adding a column therefore means changing COLUMNS, the update text, the getParams
	 * count, bindFields and read together.
	 */
	private static final String COLUMNS = "CASHAPPLICATIONSHADOW_ID, CREDITARTRANSACTIONSHADOW_ID, DEBITARTRANSACTION_ID, AMOUNT, APPLYDATE, APPLYTIMESTAMP, APPLYSYSTEMUSER_ID, EXPORTTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP";

	public PDCashApplicationShadow() {
		// getParams(10) has to match the ten names in COLUMNS, because the insert binds every one
		// of them.
		super("insert into CASHAPPLICATIONSHADOW (" + COLUMNS + ") values (" + getParams(10) + ")",
				"update CASHAPPLICATIONSHADOW set CREDITARTRANSACTIONSHADOW_ID = ?, DEBITARTRANSACTION_ID = ?, AMOUNT = ?, APPLYDATE = ?, APPLYTIMESTAMP = ?, APPLYSYSTEMUSER_ID = ?, EXPORTTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CASHAPPLICATIONSHADOW_ID = ?",
				"select " + COLUMNS + " from CASHAPPLICATIONSHADOW where CASHAPPLICATIONSHADOW_ID = ?",
				"delete from CASHAPPLICATIONSHADOW where CASHAPPLICATIONSHADOW_ID = ?");
	}

	@Override
	public long create(PreparedStatement stmt, CashApplicationShadow ca, long sysUserID) throws Exception {
		// The new id fills placeholder 1 and the fields follow from 2, as in COLUMNS. The id
		// reaches the caller only through the return value; nothing here sets it on ca.
		long id = getTableNextID("CASHAPPLICATIONSHADOW");
		stmt.setLong(1, id);
		int index = bindFields(stmt, 2, ca, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, CashApplicationShadow ca, long sysUserID) throws Exception {
		// In the update the nine fields come first and the id is last, for the where clause.
		// bindFields, started at 1, returns 10, which is the id's slot.
		int index = bindFields(stmt, 1, ca, sysUserID);
		stmt.setLong(index, ca.getID());
		stmt.executeUpdate();
	}

	/**
	 * Binds the nine non-id columns from index on and returns the next free index: started at 2 in
	 * create it returns 11, started at 1 in store it returns 10. SYSTEMUSER_ID is the caller's
	 * sysUserID and TIMESTAMP is always the current time, so the bean's own values for these two
	 * are never written. The credit shadow and the debit transaction must both be non-null, since
	 * only their ids are read.
	 */
	private int bindFields(PreparedStatement stmt, int index, CashApplicationShadow ca, long sysUserID) throws SQLException {
		stmt.setLong(index++, ca.getCreditARTransactionShadow().getID());
		stmt.setLong(index++, ca.getDebitARTransaction().getID());
		stmt.setDouble(index++, ca.getAmount());
		stmt.setDate(index++, ca.getApplyDate());
		stmt.setTimestamp(index++, ca.getApplyTimestamp());
		stmt.setLong(index++, ca.getApplySystemUserID());
		stmt.setTimestamp(index++, ca.getExportTimestamp());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CashApplicationShadow ca) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, ca.getID());
			rs = stmt.executeQuery();
			// When no row has the id, an SQLException carries NO_DATA_FOUND as its vendor code.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, ca);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Starts at column 2 because column 1 is the id, which the caller already holds. loadInfo
	 * bound it, and getCollection passed it to the constructor. The referenced transactions are
	 * created from their ids only and are not loaded.
	 */
	private static void read(ResultSet rs, CashApplicationShadow ca) throws SQLException {
		int index = 2;
		ca.setCreditARTransactionShadow(new ARTransactionShadow(rs.getLong(index++)));
		ca.setDebitARTransaction(new ARTransaction(rs.getLong(index++)));
		ca.setAmount(rs.getDouble(index++));
		ca.setApplyDate(rs.getDate(index++));
		ca.setApplyTimestamp(rs.getTimestamp(index++));
		ca.setApplySystemUserID(rs.getLong(index++));
		ca.setExportTimestamp(rs.getTimestamp(index++));
		ca.setSystemUserID(rs.getLong(index++));
		ca.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public ArrayList<CashApplicationShadow> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CashApplicationShadow> al = new ArrayList<CashApplicationShadow>();
		try {
			String sql = "select " + COLUMNS + " from CASHAPPLICATIONSHADOW";
			String where = getSQLWhere(sc);
			// A null where clause means no conditions: the select covers the whole table and
			// nothing is bound.
			if (where != null) {
				sql += " where " + where;
			}
			// Ordering by the id gives a stable order from one call to the next.
			stmt = con.prepareStatement(sql + " order by CASHAPPLICATIONSHADOW_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CashApplicationShadow ca = new CashApplicationShadow(rs.getLong(1));
				read(rs, ca);
				al.add(ca);
			}
		} catch (Exception e) {
			// If handle returns instead of throwing, the rows read so far are returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
}
