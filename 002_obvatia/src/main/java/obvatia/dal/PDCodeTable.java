/*
 * Specializes PDTable for tables whose first own column is CODE: the constructor puts CODE in
 * front of the subclass's columns and names CODE as the order of the lists.
 */
package obvatia.dal;

import obvatia.bl.PersistentObject;
import obvatia.util.SelectionCriteria;

/**
 * The delegate of a table of coded rows: <TABLE>_ID, CODE, the table's own columns, SYSTEMUSER_ID,
 * TIMESTAMP; its lists come ordered by CODE.
 */
public abstract class PDCodeTable<T extends PersistentObject> extends PDTable<T> {

	/** columns: the table's own columns, between CODE and SYSTEMUSER_ID. */
	protected PDCodeTable(String table, String... columns) {
		// E.g. columns (NAME, ACTIVE) give own columns CODE, NAME, ACTIVE and lists ordered by
		// CODE.
		super(table, "CODE", withCode(columns));
	}

	private static String[] withCode(String[] columns) {
		String[] all = new String[columns.length + 1];
		all[0] = "CODE";
		System.arraycopy(columns, 0, all, 1, columns.length);
		return all;
	}

	/** A copy of the criteria without the conditions of the load options named (they name no column); null for none. */
	protected static SelectionCriteria withoutOptions(SelectionCriteria sc, String... options) {
		SelectionCriteria columns = sc == null ? null : (SelectionCriteria) sc.makeCopy();
		for (String option : options) {
			// Loops because one option can carry several conditions; it removes them from
			// makeCopy's result, never from the criteria passed in.
			while (columns != null && columns.getConditionForField(option) != null) {
				columns.removeCondition(columns.getConditionForField(option));
			}
		}
		return columns;
	}
}
