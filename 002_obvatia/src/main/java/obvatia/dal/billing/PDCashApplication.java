/*
 * Reads and writes CASHAPPLICATION rows, each tying a credit transaction to a debit transaction
 * with an amount and an unapplied flag. The constructor sets CREATE, STORE and LOAD, and create,
 * store and loadInfo only bind and run the statement they are given, so their placeholders must
 * match these texts. SELECT fixes the column order that read depends on, and bind serves both
 * create and store by filling the columns after the id in one order. 'Y' marks an application as
 * unapplied and NULL counts as applied, matching the nvl in PDARTransaction's applied sum.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.CashApplication;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The amounts of credit transactions (payments, credit notes) applied to debit transactions (table CASHAPPLICATION);
 * an applied amount lowers the open amount of both.
 */
@Repository
public class PDCashApplication extends PersistenceDelegate<CashApplication> implements IPDCashApplication {

	/**
	 * The column order here is the index order that read uses, from 1 for the id to 9 for the
	 * timestamp.
	 */
	private static final String SELECT = "select CASHAPPLICATION_ID, CREDITARTRANSACTION_ID, DEBITARTRANSACTION_ID, AMOUNT, APPLYDATE, UNAPPLIED_YN, ORIGIN, SYSTEMUSER_ID, TIMESTAMP from CASHAPPLICATION";

	public PDCashApplication() {
		// Nine placeholders: the id at 1, then the eight columns that bind fills from 2.
		CREATE = "insert into CASHAPPLICATION (CASHAPPLICATION_ID, CREDITARTRANSACTION_ID, DEBITARTRANSACTION_ID, AMOUNT, APPLYDATE, UNAPPLIED_YN, ORIGIN, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(9) + ")";
		// bind fills 1 to 8, and store puts the id at 9.
		STORE = "update CASHAPPLICATION set CREDITARTRANSACTION_ID = ?, DEBITARTRANSACTION_ID = ?, AMOUNT = ?, APPLYDATE = ?, UNAPPLIED_YN = ?, ORIGIN = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CASHAPPLICATION_ID = ?";
		LOAD = SELECT + " where CASHAPPLICATION_ID = ?";
	}

	private static void read(ResultSet rs, CashApplication cashApplication) throws SQLException {
		cashApplication.setID(rs.getLong(1));
		// getLong returns 0 for NULL, so wasNull is what keeps a missing side null instead of a
		// transaction with id 0.
		long creditARTransactionID = rs.getLong(2);
		cashApplication.setCreditARTransaction(rs.wasNull() ? null : new ARTransaction(creditARTransactionID));
		long debitARTransactionID = rs.getLong(3);
		cashApplication.setDebitARTransaction(rs.wasNull() ? null : new ARTransaction(debitARTransactionID));
		cashApplication.setAmount(rs.getDouble(4));
		cashApplication.setApplyDate(rs.getDate(5));
		// Only 'Y' means unapplied; NULL reads as false, just as the nvl in
		// getExistingCashApplication treats it.
		cashApplication.setUnapplied_YN("Y".equals(rs.getString(6)));
		cashApplication.setOrigin(rs.getByte(7));
		cashApplication.setSystemUserID(rs.getLong(8));
		cashApplication.setTimestamp(rs.getTimestamp(9));
	}

	/** Binds the columns after the id from the index on; the index after them. */
	private static int bind(PreparedStatement stmt, int index, CashApplication cashApplication, long sysUserID) throws SQLException {
		// A missing side is written as SQL NULL, which read turns back into null.
		if (cashApplication.getCreditARTransaction() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, cashApplication.getCreditARTransaction().getID());
		}
		if (cashApplication.getDebitARTransaction() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, cashApplication.getDebitARTransaction().getID());
		}
		// One row per credit-debit pair: a payment applying 60 to an invoice gives a row with the
		// payment as credit, the invoice as debit and 60 here.
		stmt.setDouble(index++, cashApplication.getAmount());
		stmt.setDate(index++, cashApplication.getApplyDate());
		stmt.setString(index++, cashApplication.isUnapplied_YN() ? "Y" : "N");
		stmt.setByte(index++, cashApplication.getOrigin());
		stmt.setLong(index++, sysUserID);
		// The timestamp is always the time of this write.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	@Override
	public long create(PreparedStatement stmt, CashApplication cashApplication, long sysUserID) throws Exception {
		// The new id is drawn before the insert, bound at 1 and returned.
		long id = getTableNextID(Transaction.getConnection(), "CASHAPPLICATION");
		stmt.setLong(1, id);
		bind(stmt, 2, cashApplication, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, CashApplication cashApplication, long sysUserID) throws Exception {
		int index = bind(stmt, 1, cashApplication, sysUserID);
		stmt.setLong(index, cashApplication.getID());
		// Zero updated rows means the id no longer exists, which is raised as an SQLException with
		// NO_DATA_FOUND, the same code that loadInfo uses.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CashApplication cashApplication) throws Exception {
		ResultSet rs = null;
		try {
			// The id already set on the object selects the row, and read sets it again from column
			// 1.
			stmt.setLong(1, cashApplication.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, cashApplication);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCashApplication.getCollection");
	}

	/** The application of the credit to the debit that is not unapplied; null when there is none. */
	public CashApplication getExistingCashApplication(long debitARTransactionID, long creditARTransactionID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// nvl counts a NULL flag as 'N', so an application without a flag is found as applied;
			// when several match, the first row returned is used.
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where DEBITARTRANSACTION_ID = ? and CREDITARTRANSACTION_ID = ? and nvl(UNAPPLIED_YN, ?) = ?");
			stmt.setLong(1, debitARTransactionID);
			stmt.setLong(2, creditARTransactionID);
			stmt.setString(3, "N");
			stmt.setString(4, "N");
			rs = stmt.executeQuery();
			if (rs.next()) {
				// Built without an id, which read then sets from column 1.
				CashApplication cashApplication = new CashApplication();
				read(rs, cashApplication);
				return cashApplication;
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
}
