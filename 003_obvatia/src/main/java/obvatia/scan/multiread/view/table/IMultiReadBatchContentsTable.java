/*
 * Declares what a scanning screen needs from its batch contents table: the rows fetched for a
 * selection, its model, filling and clearing it, and the count of approved items.
 */
package obvatia.scan.multiread.view.table;

import obvatia.util.SelectionCriteria;

import java.util.Collection;

/** The table of a scanning screen with the contents of the current batch. */
public interface IMultiReadBatchContentsTable {

	Collection getCollection(SelectionCriteria conditions) throws Exception;

	MultiReadTableModel getTableModel();

	/** Fills the table from the server. */
	void populate();

	void clearTable();

	boolean actionDestroy(boolean poolJPO);

	long getNoOfApprovedItems();
}
