/*
 * Runs a completeness check over the details dialog's packing grid and reports the result in an
 * information box. It walks every model row, counts the rows whose getDiff is non-zero, and
 * selects the first such row in the view.
 */
package obvatia.forms.ors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import obvatia.util.ABSResourceBundle;

/**
 * Checks that the batch is complete: every row's counts and scans out make up its counts and scans in. The first
 * row with a difference is selected, and the number of such rows told.
 */
class CompletenessCheckAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final CleanroomBatchViewDetailsDialog dialog;

	CompletenessCheckAction(CleanroomBatchViewDetailsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ABSResourceBundle res = ABSResourceBundle.getBundle("CleanRoomBatchPacking_Res");
		CleanroomBatchPackingDetailsTable contentsTable = CleanroomBatchViewDetailsDialog.getContentsTable(dialog);
		int rowsWithDifference = 0;
		// Looping over model rows means every row is checked, whatever the view's sort order.
		for (int row = 0; row < contentsTable.getTableModel().getRowCount(); row++) {
			if (contentsTable.getTableModel().getObjectAt(row).getDiff() != 0) {
				// The post-increment compares the old count, so only the first differing row is
				// selected. For example, if rows 3 and 7 differ, row 3 is selected and the count
				// ends at 2.
				if (rowsWithDifference++ == 0) {
					// Model and view indices differ once the grid is sorted, so the model row is
					// converted before it is selected.
					int viewRow = contentsTable.getTable().convertModelRowToViewRow(row);
					contentsTable.getTable().setRowSelectionInterval(viewRow, viewRow);
				}
			}
		}
		// With no differences the message is the localized "complete" text; otherwise it is the
		// caption followed by the count, e.g. caption + " 2".
		String message = rowsWithDifference == 0 ? res.getString("msgBatchCountsComplete")
				: res.getString("msgRowsWithDifference") + " " + rowsWithDifference;
		JOptionPane.showMessageDialog(dialog, message, res.getString("btnCompletenessCheck"), JOptionPane.INFORMATION_MESSAGE);
	}
}
