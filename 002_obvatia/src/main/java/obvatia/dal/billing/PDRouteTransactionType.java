/*
 * Reads the manual-approval flag of a route transaction type by its id, and refuses every write
 * and every collection query with UnsupportedOperationException. loadInfo expects a statement
 * prepared from the LOAD text set in the constructor and binds the id as its single parameter.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.RouteTransactionType;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The kinds of route transaction that a mobile device sends (table ROUTETRANSACTIONTYPE), with
 * whether a transaction of the kind waits for a manual approval. The kinds are seeded, not edited.
 */
@Repository
public class PDRouteTransactionType extends PersistenceDelegate<RouteTransactionType> implements IPDRouteTransactionType {

	public PDRouteTransactionType() {
		LOAD = "select APPROVEMANUALLY_YN from ROUTETRANSACTIONTYPE where ROUTETRANSACTIONTYPE_ID = ?";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, RouteTransactionType po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			// No row for the id raises an SQLException carrying NO_DATA_FOUND, so a missing type
			// is an error rather than a false flag.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Only the exact text "Y" means manual approval; "N", any other text or SQL NULL
			// (getString gives null) all give false.
			po.setApproveManually_YN("Y".equals(rs.getString(1)));
		} finally {
			// Only the result set is closed here; the statement was handed in by the caller.
			DbUtils.close(rs);
		}
	}

	@Override
	public long create(PreparedStatement stmt, RouteTransactionType po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDRouteTransactionType.create");
	}

	@Override
	public void store(PreparedStatement stmt, RouteTransactionType po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDRouteTransactionType.store");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDRouteTransactionType.getCollection");
	}
}
