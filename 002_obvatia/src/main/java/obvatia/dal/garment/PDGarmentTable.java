package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * The delegate of a garment table (PDTable) with the queries that its own methods run: rows of the table by a
 * condition, one value, an update; the values of a statement are bound in their order, a null as NULL.
 */
public abstract class PDGarmentTable<T extends PersistentObject> extends PDTable<T> {

	protected PDGarmentTable(String table, String orderBy, String... columns) {
		super(table, orderBy, columns);
	}

	private static PreparedStatement prepare(String sql, Object... values) throws Exception {
		PreparedStatement stmt = Transaction.getConnection().prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			stmt.setObject(i + 1, values[i]);
		}
		return stmt;
	}

	/** The rows of the table that the condition (on its columns, with an order by when it needs one) gives. */
	protected ArrayList<T> selectRows(String condition, Object... values) throws ServerArchipelException {
		ArrayList<T> rows = new ArrayList<T>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(select + " where " + condition, values);
			rs = stmt.executeQuery();
			while (rs.next()) {
				rows.add(readRow(rs));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return rows;
	}

	/** The first row that the condition gives; null when there is none. */
	protected T selectRow(String condition, Object... values) throws ServerArchipelException {
		ArrayList<T> rows = selectRows(condition, values);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The first column of the first row of the query; null when it gives no row. */
	protected Object selectValue(String sql, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(sql, values);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** The first column of the first row of the query as a number; the default when it gives no row or NULL. */
	protected long selectLong(String sql, long defaultValue, Object... values) throws ServerArchipelException {
		Object value = selectValue(sql, values);
		return value instanceof Number ? ((Number) value).longValue() : defaultValue;
	}

	/** The first column of each row of the query. */
	protected ArrayList<Object> selectColumn(String sql, Object... values) throws ServerArchipelException {
		ArrayList<Object> column = new ArrayList<Object>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(sql, values);
			rs = stmt.executeQuery();
			while (rs.next()) {
				column.add(rs.getObject(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return column;
	}

	/** Runs the update; returns the number of rows it changed. */
	protected int update(String sql, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = prepare(sql, values);
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}
}
