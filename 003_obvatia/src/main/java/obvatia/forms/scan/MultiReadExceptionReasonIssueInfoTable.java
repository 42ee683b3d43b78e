/*
 * Narrows the batch contents table to the rejected items and names it after the rejection reasons;
 * the rejected count is the count it inherits.
 */
package obvatia.forms.scan;

import obvatia.scan.multiread.view.table.IMultiReadExceptionReasonInfoTable;

/** The rejected items of the current multi-read batch, with the reason of each. */
public class MultiReadExceptionReasonIssueInfoTable extends MultiReadBatchContentsTable implements IMultiReadExceptionReasonInfoTable {

	private static final long serialVersionUID = 1L;

	public MultiReadExceptionReasonIssueInfoTable() {
		setTitle(RES.getString("titleRejectionReasons"));
	}

	@Override
	protected boolean showsApproved() {
		// Returning false selects the rejected side of the batch. Besides the title, this is all
		// that sets the table apart from its parent.
		return false;
	}

	public long getNoOfRejectedItems() {
		return countItems();
	}
}
