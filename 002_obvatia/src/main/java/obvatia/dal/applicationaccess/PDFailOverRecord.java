package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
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

/**
 * What the delegates of the failover records (FAILOVERMASTER, FAILOVERPROCESS) share: a table whose row is
 * its ID, the ids of the objects it refers to, SYSTEMUSER_ID and TIMESTAMP; the timestamp is the time of
 * the last create or store, which the load balancer reads as a heartbeat.
 */
abstract class PDFailOverRecord<T extends PersistentObject> extends PersistenceDelegate<T> {

	private final String table;
	private final String select;

	/** The table and the columns of the ids it refers to, between its ID and SYSTEMUSER_ID. */
	protected PDFailOverRecord(String table, String... columns) {
		this.table = table;
		String list = String.join(", ", columns);
		select = "select " + table + "_ID, " + list + ", SYSTEMUSER_ID, TIMESTAMP from " + table;
		CREATE = "insert into " + table + " (" + table + "_ID, " + list + ", SYSTEMUSER_ID, TIMESTAMP) values ("
				+ getParams(columns.length + 3) + ")";
		STORE = "update " + table + " set " + String.join(" = ?, ", columns) + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where " + table + "_ID = ?";
		REMOVE = "delete from " + table + " where " + table + "_ID = ?";
		LOAD = select + " where " + table + "_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from " + table + " where " + table + "_ID = ? for update";
	}

	protected abstract T newObject(long id);

	/** The objects that the row refers to, in the order of the columns. */
	protected abstract PersistentObject[] getReferences(T po);

	/** Sets the objects that the row refers to, from their ids in the order of the columns (null for none). */
	protected abstract void setReferences(T po, Long[] ids);

	private void read(ResultSet rs, T po) throws SQLException {
		Long[] ids = new Long[getReferences(po).length];
		int index = 2;
		for (int i = 0; i < ids.length; i++) {
			long id = rs.getLong(index++);
			ids[i] = rs.wasNull() ? null : Long.valueOf(id);
		}
		setReferences(po, ids);
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, T po) throws Exception {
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

	private long createOrStore(PreparedStatement stmt, T po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = po.getID() > 0 ? po.getID() : getTableNextID(Transaction.getConnection(), table);
			po.setID(id);
			stmt.setLong(index++, id);
		}
		for (PersistentObject reference : getReferences(po)) {
			if (reference == null) {
				stmt.setNull(index++, Types.NUMERIC);
			} else {
				stmt.setLong(index++, reference.getID());
			}
		}
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, T po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, T po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	public ArrayList<T> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<T> al = new ArrayList<T>();
		try {
			String where = getSQLWhere(sc);
			stmt = con.prepareStatement(select + (where != null ? " where " + where : "") + " order by " + table + "_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				T po = newObject(rs.getLong(1));
				read(rs, po);
				po.setDbFlag('X');
				al.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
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
			stmt = Transaction.getConnection().prepareStatement("delete from " + table + " where " + column + " = ?");
			stmt.setLong(1, value);
			if (stmt.executeUpdate() == 0 && mustExist) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, writeToLog, getSession());
		} finally {
			DbUtils.close(stmt);
		}
	}
}
