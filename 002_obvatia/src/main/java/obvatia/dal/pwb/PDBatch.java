/*
 * Reads batches by id through the generic delegate's LOAD statement and stamps batches that a
 * direct invoice has taken. Creating, storing and collection queries are not supported and throw
 * UnsupportedOperationException. The LOAD query set in the constructor feeds loadInfo, which fills
 * the batch from one row.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.Batch;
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
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The batches of residents' delivery notes invoiced together by a direct invoice (table BATCH).
 */
@Repository
public class PDBatch extends PersistenceDelegate<Batch> implements IPDBatch {

	public PDBatch() {
		LOAD = "select BATCH_ID, BATCHNUMBER, BATCHDATE, SYSTEMUSER_ID, TIMESTAMP from BATCH where BATCH_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, Batch batch, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDBatch.create");
	}

	@Override
	public void store(PreparedStatement stmt, Batch batch, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDBatch.store");
	}

	/**
	 * The batch's id must already be set, since it binds the single placeholder. A missing row
	 * raises an SQLException carrying NO_DATA_FOUND as its error code. Column 1 is not read back
	 * because the id is already known.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, Batch batch) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, batch.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			batch.setBatchNumber(rs.getLong(2));
			batch.setBatchDate(rs.getDate(3));
			batch.setSystemUserID(rs.getLong(4));
			batch.setTimestamp(rs.getTimestamp(5));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDBatch.getCollection");
	}

	/**
	 * One prepared statement is reused for every batch, but the time is taken anew per row, so the
	 * stamps within one call can differ slightly.
	 */
	public void updateDirectInvoiceTimestamp(ArrayList batches) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update BATCH set DIRECTINVOICETIMESTAMP = ? where BATCH_ID = ?");
			for (Object batch : batches) {
				stmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(2, ((Batch) batch).getID());
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
