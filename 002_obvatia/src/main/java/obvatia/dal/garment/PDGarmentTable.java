/*
 * Base for the garment delegates built on PDTable. It narrows the PDTable row query to a condition
 * plus bound values and adds a first-row shortcut, so subclasses write any ordering into the
 * condition text.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * The delegate of a garment table (PDTable) whose conditions carry their own order by, when they need one.
 */
public abstract class PDGarmentTable<T extends PersistentObject> extends PDTable<T> {

	protected PDGarmentTable(String table, String orderBy, String... columns) {
		super(table, orderBy, columns);
	}

	/** The rows of the table that the condition (on its columns, with an order by when it needs one) gives. */
	protected ArrayList<T> selectRows(String condition, Object... values) throws ServerArchipelException {
		return selectRows(condition, null, "", values);
	}

	/** The first row that the condition gives; null when there is none. */
	protected T selectRow(String condition, Object... values) throws ServerArchipelException {
		ArrayList<T> rows = selectRows(condition, values);
		// Without an order by in the condition, the database decides which row comes first; an
		// empty result gives null, never an exception.
		return rows.isEmpty() ? null : rows.get(0);
	}
}
