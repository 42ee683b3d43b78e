/*
 * Base class for the failover delegates: it names the key column as the table name plus _ID and
 * keeps the table name for its delete statement. It adds a create that keeps a key the caller
 * already set, a loadInfo whose logging the caller controls and a remove by any column. Subclasses
 * supply only their own columns and the row mapping.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * What the delegates of the failover records (FAILOVERMASTER, FAILOVERPROCESS) share: a record is keyed by
 * the server or the plant process it is about (a new id only when it has none), and its timestamp is the
 * time of its last create or store, which the load balancer reads as a heartbeat.
 */
abstract class PDFailOverRecord<T extends PersistentObject> extends PDTable<T> {

	/**
	 * Kept for removeWhere, which builds its delete statement from it.
	 */
	private final String table;

	/** The table and its own columns, between its ID and SYSTEMUSER_ID. */
	protected PDFailOverRecord(String table, String... columns) {
		super(table, table + "_ID", columns);
		this.table = table;
	}

	@Override
	public long create(PreparedStatement stmt, T po, long sysUserID) throws Exception {
		// An ID of 0 or below falls back to the base insert; a positive ID, e.g. 17, is bound as
		// parameter 1 and the row is inserted under 17.
		if (po.getID() <= 0) {
			return super.create(stmt, po, sysUserID);
		}
		stmt.setLong(1, po.getID());
		// The key takes parameter 1, so the object's columns and the system user are bound from
		// parameter 2 on.
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return po.getID();
	}

	/** Loads the record; a failure is handled, and written to the log only with writeToLog. */
	public void loadInfo(T po, boolean writeToLog) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(LOAD);
			loadInfo(stmt, po);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, writeToLog, getSession());
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Removes the rows whose column has the value (the ID column: the one record); with mustExist, none
	 * is a NO_DATA_FOUND error. A failure is handled, and written to the log only with writeToLog.
	 */
	protected void removeWhere(String column, long value, boolean mustExist, boolean writeToLog) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The column name becomes part of the SQL text and only the value is bound, so callers
			// pass a fixed column of this table.
			stmt = Transaction.getConnection().prepareStatement("delete from " + table + " where " + column + " = ?");
			stmt.setLong(1, value);
			if (stmt.executeUpdate() == 0 && mustExist) {
				// Thrown inside the try so that it reaches the same handler and writeToLog
				// decision as any database failure.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, writeToLog, getSession());
		} finally {
			DbUtils.close(stmt);
		}
	}
}
