/*
 * Assembles one SQL select string for a grid from a persistence delegate's column flags, without
 * running it. The count path returns early; otherwise the fixed columns come first, then the
 * additional key columns, then the flagged dynamic columns, so the column order matches the order
 * they are read back in.
 */
package obvatia.dal;

import obvatia.util.SelectionCriteria;

/**
 * Builds the select of a grid whose columns are loaded dynamically: the fixed columns, the key columns
 * that the loaded dynamic columns need, then the dynamic columns in ascending index order, as the
 * delegate reads them back.
 */
public class PersistenceDelegateHelper {

	/** The highest dynamic column index that a delegate may name. */
	private static final int MAX_DYNAMIC_COLUMNS = 1000;

	/**
	 * The select over fromAndWhere (the statement from its "from" on): a count of countColumn when the
	 * criteria ask for a count, else the columns, ordered by countColumn and starting at the criteria's
	 * first row (bound by doBindRowLoadVariables).
	 */
	public String prepareDynamicSql(SelectionCriteria sc, String fromAndWhere, String fixedColumns, String countColumn,
			PersistenceDelegate<?> pd) {
		if (pd.isCountSelect(sc)) {
			// No order by or offset here, since a count returns a single row.
			return "select count(" + countColumn + ") " + fromAndWhere;
		}
		StringBuilder sql = new StringBuilder("select ").append(fixedColumns);
		boolean[] extraColumns = pd.getVisibleAdditionalColumns(sc);
		for (int row = 0; row < extraColumns.length; row++) {
			if (extraColumns[row]) {
				Object[] entries = pd.additionalColumnsByRowNum[row];
				// Only the last element of each additional-column entry is the SQL text that gets
				// appended.
				sql.append(", ").append(entries[entries.length - 1]);
			}
		}
		boolean[] columns = pd.getVisibleColumns(sc, MAX_DYNAMIC_COLUMNS);
		for (int i = 0; i < columns.length; i++) {
			if (columns[i]) {
				sql.append(", ").append(pd.getDBColumnNameByIndex(i));
			}
		}
		sql.append(' ').append(fromAndWhere).append(" order by ").append(countColumn);
		// At begin row 0 or with null criteria no placeholder is added, so the binder must bind no
		// parameter either.
		if (sc != null && sc.getBeginRow() > 0) {
			sql.append(" offset ? rows");
		}
		return sql.toString();
	}
}
