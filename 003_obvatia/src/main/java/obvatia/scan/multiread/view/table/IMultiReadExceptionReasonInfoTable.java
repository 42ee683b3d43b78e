/*
 * Declares the same operations for the table of rejected items and their reasons, with the count
 * of rejected items in place of approved ones.
 */
package obvatia.scan.multiread.view.table;

import obvatia.util.SelectionCriteria;

import java.util.Collection;

/** The table of a scanning screen with the rejected items of the current batch and why. */
public interface IMultiReadExceptionReasonInfoTable {

	Collection getCollection(SelectionCriteria conditions) throws Exception;

	MultiReadTableModel getTableModel();

	void clearTable();

	boolean actionDestroy(boolean poolJPO);

	long getNoOfRejectedItems();
}
