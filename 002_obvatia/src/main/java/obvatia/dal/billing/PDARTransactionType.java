/*
 * Looks up AR transaction types by debit/credit code and type number, returning objects that hold
 * only their id. Every other delegate operation throws UnsupportedOperationException, so this
 * class never writes a type or loads one in full.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARTransactionType;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The kinds of AR transaction (ARTRANSACTIONTYPE), each known by its debit/credit code and its
 * number within that code (D 1 an invoice, D 3 a finance charge, ...). Only the lookup by code and
 * number is reached by a job.
 */
@Repository
public class PDARTransactionType extends PersistenceDelegate<ARTransactionType> implements IPDARTransactionType {

	/** The type with this debit/credit code and number, or null when there is none. */
	@Override
	public PersistentObject getARTransactionType(String debitCredit, int type) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only the id is selected, so the returned type carries no other fields; when several
			// rows match, the first one the database returns is used.
			stmt = Transaction.getConnection().prepareStatement(
					"select ARTRANSACTIONTYPE_ID from ARTRANSACTIONTYPE where DEBITCREDIT = ? and TYPENUMBER = ?");
			stmt.setString(1, debitCredit);
			stmt.setInt(2, type);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return new ARTransactionType(rs.getLong(1));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached when no row matches, and also when the exception handler returns instead of
		// throwing.
		return null;
	}

	@Override
	public long create(PreparedStatement stmt, ARTransactionType po, long sysUserID) throws Exception {
		// Writing a type through the generic delegate fails here, as store, loadInfo and
		// getCollection do.
		throw new UnsupportedOperationException("create");
	}

	@Override
	public void store(PreparedStatement stmt, ARTransactionType po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ARTransactionType po) throws Exception {
		throw new UnsupportedOperationException("loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollection");
	}
}
