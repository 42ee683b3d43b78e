/*
 * Builds the insert, update, delete and load SQL for a workstation's child table from its name and
 * extra columns. It reads and writes rows with the workstation id supplied by the caller, never
 * taken from the object. Subclasses pass their table, a factory for the objects and their own
 * columns, and override readColumns and bindColumns for those columns. create and store share
 * createOrStore, whose placeholder order follows the SQL built in the constructor. Rows are loaded
 * by id or by workstation, and lists come in id order.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.function.LongFunction;

/**
 * The delegate of a child of a workstation whose table holds its id, WORKSTATION_ID, SYSTEMUSER_ID and TIMESTAMP
 * (printers, label printers, form print configurations, special scans of a workstation), and the references that
 * follow WORKSTATION_ID (the UHF reader configuration of a workstation's UHF reader).
 */
public abstract class PDWorkstationChild<T extends PersistentObject> extends PDPOChild<T> {

	private final String table;
	private final String select;
	private final LongFunction<T> maker;

	/** A child whose table holds, between WORKSTATION_ID and SYSTEMUSER_ID, the columns named (see readColumns and bindColumns). */
	protected PDWorkstationChild(String table, LongFunction<T> maker, String... columns) {
		// For table T with columns A and B, the insert reads "insert into T (T_ID, WORKSTATION_ID,
		// A, B, SYSTEMUSER_ID, TIMESTAMP)" with getParams(6) placeholders. The update sets
		// WORKSTATION_ID, A, B, SYSTEMUSER_ID and TIMESTAMP where T_ID matches.
		super("insert into " + table + " (" + table + "_ID, WORKSTATION_ID" + list(columns, "") + ", SYSTEMUSER_ID, TIMESTAMP) values ("
				+ getParams(4 + columns.length) + ")",
				"update " + table + " set WORKSTATION_ID = ?" + list(columns, " = ?") + ", SYSTEMUSER_ID = ?, TIMESTAMP = ? where " + table + "_ID = ?",
				"delete from " + table + " where " + table + "_ID = ?");
		this.table = table;
		this.maker = maker;
		// The select lists the columns in the same order as the insert, so read can start the
		// child's own columns at position 3.
		select = "select " + table + "_ID, WORKSTATION_ID" + list(columns, "") + ", SYSTEMUSER_ID, TIMESTAMP from " + table;
		LOAD = select + " where " + table + "_ID = ?";
		// Selecting the row FOR UPDATE locks it while its user and timestamp are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from " + table + " where " + table + "_ID = ? for update";
	}

	/** ", A, B" for the columns A and B, each followed by the suffix. */
	private static String list(String[] columns, String suffix) {
		// With no columns the result is empty, which leaves only the fixed columns in every
		// statement.
		StringBuilder list = new StringBuilder();
		for (String column : columns) {
			list.append(", ").append(column).append(suffix);
		}
		return list.toString();
	}

	/** Fills the object from the row, after its id and workstation. */
	private void read(ResultSet rs, T po) throws SQLException {
		// Positions 1 and 2 hold the id and WORKSTATION_ID; the workstation id is not put into the
		// object.
		int index = readColumns(rs, po, 3);
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	/** Reads the child's own columns from the index on; returns the index after them. */
	protected int readColumns(ResultSet rs, T po, int index) throws SQLException {
		// By default the child has no columns of its own. A subclass that passes column names must
		// override this and bindColumns, in the same order as those names.
		return index;
	}

	/** Binds the child's own columns from the index on; returns the index after them. */
	protected int bindColumns(PreparedStatement stmt, T po, int index) throws SQLException {
		return index;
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

	private long createOrStore(PreparedStatement stmt, long parentID, T po, long sysUserID, boolean createOperation)
			throws Exception {
		long id = 0;
		// Placeholders differ between the two statements. The insert binds the id at 1, the
		// workstation at 2 and the columns from 3. The update binds the workstation at 1 and the
		// columns from 2, then user and timestamp, and the id last for the where clause.
		int index = 1;
		if (createOperation) {
			// The new id is set on the object before the insert runs.
			id = getTableNextID(Transaction.getConnection(), table);
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setLong(index++, parentID);
		index = bindColumns(stmt, po, index);
		stmt.setLong(index++, sysUserID);
		// The timestamp is the server's current time, not a value from the object.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		// An update that touches no row is reported as NO_DATA_FOUND, while an insert's count is
		// not checked. store gets 0 back.
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, T po, long sysUserID) throws Exception {
		return createOrStore(stmt, parentID, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, T po, long sysUserID) throws Exception {
		createOrStore(stmt, parentID, po, sysUserID, false);
	}

	/** Deletes the object's row (it needs no workstation id). */
	@Override
	public void remove(T po) throws ServerArchipelException {
		// Deleting needs only the id, so this path never asks for a parent id.
		remove(po.getID());
	}

	/** The object does not hold its workstation: it is saved through storeAll, which is handed the workstation's id. */
	@Override
	protected long getParentID(PersistentObject po) {
		// Any path that asks the object for its parent id ends in this exception; the workstation
		// id must come from the caller.
		throw new UnsupportedOperationException(table + " rows are saved through storeAll(workstationID, ...)");
	}

	/** The children of the workstation. */
	@Override
	public ArrayList<T> loadAll(long workstationID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// A single equality condition on WORKSTATION_ID, passed through getCollection.
		sc.addCondition("WORKSTATION_ID", SelectionCriteria.EQUAL, Long.valueOf(workstationID), SelectionCriteria.AND);
		return getCollection(sc);
	}

	@Override
	public ArrayList<T> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return selectObjects(select, sc, table + "_ID", rs -> {
			// The subclass's factory makes the object from the id in column 1; read then fills the
			// rest, and the row is flagged 'X'.
			T po = maker.apply(rs.getLong(1));
			read(rs, po);
			po.setDbFlag('X');
			return po;
		});
	}
}
