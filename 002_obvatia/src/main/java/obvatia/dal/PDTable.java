/*
 * Derives all the SQL of a delegate from a table name, a key column, an order column and the own
 * columns, so a subclass supplies only newRow, readColumns and bindColumns. The constructor builds
 * select, CREATE, STORE, REMOVE, LOAD and LOCK_AND_GET_UPD_INFO once. Reading and binding then
 * follow one column order: the key first, the own columns from index 2, then SYSTEMUSER_ID and
 * TIMESTAMP. create takes a new id from the table's sequence, store binds the key last, and rows
 * read back carry db flag 'X'.
 */
package obvatia.dal;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The delegate of a table whose rows are read and written whole, in the order <TABLE>_ID (or its own key), the table's
 * own columns, SYSTEMUSER_ID, TIMESTAMP; its lists come in the order of one column.
 */
public abstract class PDTable<T extends PersistentObject> extends PersistenceDelegate<T> {

	private final String table;
	private final String key;
	private final String orderBy;
	private final String[] columns;
	/** The select of the whole rows, without a where clause. */
	protected final String select;

	/** columns: the table's own columns, between <TABLE>_ID and SYSTEMUSER_ID; orderBy orders the lists. */
	protected PDTable(String table, String orderBy, String... columns) {
		// The key is the table name plus _ID; e.g. COLOR gives COLOR_ID.
		this(table, table + "_ID", orderBy, columns);
	}

	/** The same for a table whose id column (key) is not named <TABLE>_ID. */
	protected PDTable(String table, String key, String orderBy, String[] columns) {
		this.table = table;
		this.key = key;
		this.orderBy = orderBy;
		this.columns = columns;
		StringBuilder own = new StringBuilder();
		StringBuilder set = new StringBuilder();
		for (String column : columns) {
			// Each column is followed by its separator, so SYSTEMUSER_ID can always follow; an
			// empty column list still gives valid SQL.
			own.append(column).append(", ");
			set.append(column).append(" = ?, ");
		}
		// E.g. table COLOR with columns NAME and RGB: all is "COLOR_ID, NAME, RGB, SYSTEMUSER_ID,
		// TIMESTAMP", CREATE gets 2 + 3 = 5 bind variables, and STORE is "update COLOR set NAME =
		// ?, RGB = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where COLOR_ID = ?".
		String all = key + ", " + own + "SYSTEMUSER_ID, TIMESTAMP";
		select = "select " + all + " from " + table;
		CREATE = "insert into " + table + " (" + all + ") values (" + getParams(columns.length + 3) + ")";
		STORE = "update " + table + " set " + set + "SYSTEMUSER_ID = ?, TIMESTAMP = ? where " + key + " = ?";
		REMOVE = "delete from " + table + " where " + key + " = ?";
		LOAD = select + " where " + key + " = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from " + table + " where " + key + " = ? for update";
	}

	/** A new row with the id. */
	protected abstract T newRow(long id);

	/** Reads the table's own columns from index on; returns the index after them. */
	protected abstract int readColumns(ResultSet rs, int index, T po) throws SQLException;

	/** Binds the table's own columns from index on; returns the index after them. */
	protected abstract int bindColumns(PreparedStatement stmt, int index, T po) throws SQLException;

	private void read(ResultSet rs, T po) throws SQLException {
		// Index 2 skips the key in column 1; readColumns must return the index of SYSTEMUSER_ID,
		// e.g. 4 with two own columns.
		int index = readColumns(rs, 2, po);
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index));
	}

	/** The row at the result set's cursor, as read from the database. */
	protected T readRow(ResultSet rs) throws SQLException {
		// The key read from column 1 goes to newRow, so the subclass decides how an object is
		// built from its id.
		T po = newRow(rs.getLong(1));
		read(rs, po);
		// 'X' marks a row as read and unchanged, so storeByFlag and storeAll leave it alone.
		po.setDbFlag('X');
		return po;
	}

	@Override
	public ArrayList<T> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Null criteria give every row, in the order of orderBy.
		return selectObjects(select, sc, orderBy, rs -> readRow(rs));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, T po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			// A missing row becomes an SQLException whose vendor code is NO_DATA_FOUND, so the
			// caller's handler treats it like any other database error.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Unlike readRow, this keeps the passed object's id and db flag as they are.
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public long create(PreparedStatement stmt, T po, long sysUserID) throws Exception {
		// The id is set on the object before the insert runs, so the object holds it even if the
		// insert then fails.
		long id = newID(po);
		po.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	/** The id of a row to create: the next of <TABLE>_SEQ. */
	protected long newID(T po) throws SQLException {
		// A subclass overrides this to choose ids another way.
		return getTableNextID(Transaction.getConnection(), table);
	}

	@Override
	public void store(PreparedStatement stmt, T po, long sysUserID) throws Exception {
		// The own columns, user and time take indexes 1 to n + 2, so the key lands at n + 3, the ?
		// of STORE's where clause.
		int index = bind(stmt, 1, po, sysUserID);
		stmt.setLong(index, po.getID());
		// No updated row means that no row holds the key; this is reported as NO_DATA_FOUND, like
		// a failed load.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** The rows that the condition (on the table's columns) gives, in the order of the lists, its values bound in their order. */
	protected ArrayList<T> selectInOrder(String condition, Object... values) throws ServerArchipelException {
		// With no criteria, the condition alone forms the where clause.
		return selectRows(condition, null, " order by " + orderBy, values);
	}

	/** The rows that the condition and the criteria (on the table's columns) give, in the order of the lists; the condition's values are bound first. */
	protected ArrayList<T> selectInOrder(String condition, SelectionCriteria sc, Object... values) throws ServerArchipelException {
		return selectRows(condition, sc, " order by " + orderBy, values);
	}

	/** The rows of the table that the condition and the criteria (on its columns) give, in the order given (an order by clause or nothing). */
	protected ArrayList<T> selectRows(String condition, SelectionCriteria sc, String order, Object... values) throws ServerArchipelException {
		return selectObjects(select, condition, sc, order, rs -> readRow(rs), values);
	}

	/** Binds the table's own columns, SYSTEMUSER_ID and TIMESTAMP from index on; returns the index after them. */
	protected int bind(PreparedStatement stmt, int index, T po, long sysUserID) throws SQLException {
		index = bindColumns(stmt, index, po);
		stmt.setLong(index++, sysUserID);
		// The time is the application's clock at bind time.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	/**
	 * Gives each row whose column holds the old value a copy, with a new id from <TABLE>_SEQ and this user and time,
	 * that holds the new value there instead.
	 */
	protected void copyRows(String column, long oldValue, long newValue) throws ServerArchipelException {
		StringBuilder copied = new StringBuilder();
		for (String own : columns) {
			// The column must be one of the own columns: its ? is the only one among them, which
			// is why newValue is bound first.
			copied.append(own.equals(column) ? "?" : own).append(", ");
		}
		// E.g. columns NAME, OWNER_ID with column OWNER_ID, old 5 and new 9 select
		// "<TABLE>_SEQ.nextval, NAME, ?, ?, ?" and bind 9, the user, the time and 5, so every row
		// with OWNER_ID 5 gets a copy with OWNER_ID 9.
		update("insert into " + table + " (" + key + ", " + String.join(", ", columns) + ", SYSTEMUSER_ID, TIMESTAMP) select " + table
				+ "_SEQ.nextval, " + copied + "?, ? from " + table + " where " + column + " = ?", newValue, getSysUserID(),
				new Timestamp(System.currentTimeMillis()), oldValue);
	}
}
