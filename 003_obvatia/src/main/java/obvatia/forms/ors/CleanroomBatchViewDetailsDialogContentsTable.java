/*
 * Ties the batch's packing grid to the details dialog that shows it. The inherited table calls
 * countOutChanged when a count out is edited, and this subclass then enables that dialog's save
 * button.
 */
package obvatia.forms.ors;

import obvatia.dto.ors.DTOCleanroomBatch;

/** The details dialog's packing details: a count out changed in the grid turns the dialog's save on. */
class CleanroomBatchViewDetailsDialogContentsTable extends CleanroomBatchPackingDetailsTable {

	private static final long serialVersionUID = 1L;

	private final CleanroomBatchViewDetailsDialog dialog;

	CleanroomBatchViewDetailsDialogContentsTable(CleanroomBatchViewDetailsDialog dialog, DTOCleanroomBatch cleanroomBatch) {
		super(cleanroomBatch);
		this.dialog = dialog;
	}

	@Override
	protected void countOutChanged() {
		// The button is only switched on here; this class never disables it again.
		CleanroomBatchViewDetailsDialog.getBtnSave(dialog).setEnabled(true);
	}
}
