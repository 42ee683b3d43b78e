/*
 * Maps Status objects to STATUS rows. The constructor fills the inherited SQL texts, which create,
 * store and loadInfo then bind or read, with every column position following COLUMNS.
 * getCollection and loadByUniqueIndex open their own statements on the transaction's connection
 * and share fill to turn a row into a Status. A missing row in store, loadInfo or
 * loadByUniqueIndex is raised as a SQLException carrying ExceptionHandlerServer.NO_DATA_FOUND.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.Status;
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
 * The statuses of the program's objects (packing notes, invoices, work orders, items, contracts ...), each
 * told apart by its type and its code, with its description.
 */
@Repository
public class PDStatus extends PersistenceDelegate<Status> implements IPDStatus {

	/**
	 * This order fixes the parameter positions in create and the column indexes read by fill, so
	 * changing it means changing both.
	 */
	private static final String COLUMNS = "STATUS_ID, STATUSTYPE, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP";

	public PDStatus() {
		// The values list needs six placeholders, one for each column in COLUMNS.
		CREATE = "insert into STATUS (" + COLUMNS + ") values (" + getParams(6) + ")";
		STORE = "update STATUS set STATUSTYPE = ?, CODE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STATUS_ID = ?";
		REMOVE = "delete from STATUS where STATUS_ID = ?";
		LOAD = "select " + COLUMNS + " from STATUS where STATUS_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, Status status, long sysUserID) throws Exception {
		// The id comes from getTableNextID on the current transaction's connection. It is set on
		// the status before the insert runs and then returned.
		long id = getTableNextID(Transaction.getConnection(), "STATUS");
		status.setID(id);
		stmt.setLong(1, id);
		stmt.setString(2, status.getStatusType());
		stmt.setString(3, status.getCode());
		stmt.setString(4, status.getDescription());
		stmt.setLong(5, sysUserID);
		// TIMESTAMP is the application server's current time, not the database's; store does the
		// same.
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Status status, long sysUserID) throws Exception {
		stmt.setString(1, status.getStatusType());
		stmt.setString(2, status.getCode());
		stmt.setString(3, status.getDescription());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		// The id binds last because it sits in the where clause, after the five set columns.
		stmt.setLong(6, status.getID());
		// Zero rows updated means no row has that id, and this is raised as NO_DATA_FOUND rather
		// than passing silently.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Status status) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, status.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			fill(rs, status);
		} finally {
			// Only the result set is closed here, because the statement belongs to the caller that
			// passed it in.
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList statuses = new ArrayList();
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// With no criteria the where part is left out and every status is read, ordered by
			// type and then by code.
			stmt = Transaction.getConnection().prepareStatement("select " + COLUMNS + " from STATUS" + (where == null ? "" : " where " + where) + " order by STATUSTYPE, CODE");
			if (where != null) {
				// Binding happens only when there is a where clause, since without one the SQL has
				// no placeholders.
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Status status = new Status();
				fill(rs, status);
				statuses.add(status);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return statuses;
	}

	public void loadByUniqueIndex(Object status) throws ServerArchipelException {
		// An argument that is not a Status fails the cast with a ClassCastException.
		loadByUniqueIndex((Status) status);
	}

	/** Fills the status of the type and code that it holds with its id and the rest of its row (NO_DATA_FOUND when there is none). */
	public void loadByUniqueIndex(Status status) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The lookup is by type and code instead of id, so both must be set before the call;
			// the id found overwrites whatever the status held.
			stmt = Transaction.getConnection().prepareStatement("select " + COLUMNS + " from STATUS where STATUSTYPE = ? and CODE = ?");
			stmt.setString(1, status.getStatusType());
			stmt.setString(2, status.getCode());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			fill(rs, status);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	private void fill(ResultSet rs, Status status) throws SQLException {
		// getLong returns 0 for a SQL null, so a missing SYSTEMUSER_ID reads as 0.
		status.setID(rs.getLong(1));
		status.setStatusType(rs.getString(2));
		status.setCode(rs.getString(3));
		status.setDescription(rs.getString(4));
		status.setSystemUserID(rs.getLong(5));
		status.setTimestamp(rs.getTimestamp(6));
	}
}
