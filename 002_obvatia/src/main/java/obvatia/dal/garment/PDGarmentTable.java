package obvatia.dal.garment;

import obvatia.util.SelectionCriteria;
import obvatia.bl.PersistentObject;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * The delegate of a garment table (PDTable) with the rows of the table that a condition gives; the values of the
 * statement are bound in their order, a null as NULL (PersistenceDelegate.prepare, beside its value and update queries).
 */
public abstract class PDGarmentTable<T extends PersistentObject> extends PDTable<T> {

	protected PDGarmentTable(String table, String orderBy, String... columns) {
		super(table, orderBy, columns);
	}

	/** The rows of the table that the condition (on its columns, with an order by when it needs one) gives. */
	protected ArrayList<T> selectRows(String condition, Object... values) throws ServerArchipelException {
		return selectRows(condition, null, "", values);
	}

	/** The rows of the table that the condition and the criteria (on its columns) give, in the order given (an order by clause or nothing). */
	protected ArrayList<T> selectRows(String condition, SelectionCriteria sc, String orderBy, Object... values) throws ServerArchipelException {
		ArrayList<T> rows = new ArrayList<T>();
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(select + " where " + condition + (where == null ? "" : " and " + where) + orderBy, values);
			if (where != null) {
				doBindVariables(values.length + 1, stmt, sc);
			}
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
}
