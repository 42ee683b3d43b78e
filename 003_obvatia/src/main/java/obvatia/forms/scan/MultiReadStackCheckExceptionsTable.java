/*
 * Reuses the stack check table's columns and model for the exception side, under the rejection
 * reasons title.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.MultiReadStackCheckStackContents;
import obvatia.scan.multiread.view.table.IMultiReadExceptionReasonInfoTable;

/** The codes of the stack on the stack check that identify no product. */
public class MultiReadStackCheckExceptionsTable extends MultiReadStackCheckContentsTable implements IMultiReadExceptionReasonInfoTable {

	private static final long serialVersionUID = 1L;

	public MultiReadStackCheckExceptionsTable() {
		setTitle(RES.getString("titleRejectionReasons"));
	}

	public long getNoOfRejectedItems() {
		// Counts each distinct ID code in the model once, with no filter on the exception ID.
		// Example: rows X, Y and Y give 2.
		return ((java.util.ArrayList<MultiReadStackCheckStackContents>) getTableModel().getDataArray()).stream()
				.map(MultiReadStackCheckStackContents::getIDCode).distinct().count();
	}
}
