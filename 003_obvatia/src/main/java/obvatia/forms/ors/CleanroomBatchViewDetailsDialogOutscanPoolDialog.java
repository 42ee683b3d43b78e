/*
 * Wraps the pool out-scan so that the details dialog which opened it reloads its packing grid on
 * close. The closing hook runs the inherited checks first and reloads only when they allow
 * closing.
 */
package obvatia.forms.ors;

import java.awt.Frame;
import java.util.List;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.forms.scan.CleanRoomBatchOutscanPoolDialog;

/** The details dialog's pool out-scan: once it closes, the packing details show the scans it made. */
class CleanroomBatchViewDetailsDialogOutscanPoolDialog extends CleanRoomBatchOutscanPoolDialog {

	private static final long serialVersionUID = 1L;

	private final CleanroomBatchViewDetailsDialog dialog;

	CleanroomBatchViewDetailsDialogOutscanPoolDialog(CleanroomBatchViewDetailsDialog dialog, Frame owner, CleanroomBatch cleanroomBatch,
			DistributionPoint distributionPoint, List<DistributionPoint> distributionPoints) {
		super(owner, cleanroomBatch, distributionPoint, distributionPoints);
		this.dialog = dialog;
	}

	@Override
	public boolean actionsBeforeClosing() {
		// A false from the parent keeps this dialog open and skips the reload, so the grid is read
		// only once closing goes ahead.
		if (!super.actionsBeforeClosing()) {
			return false;
		}
		dialog.populateContentsTable();
		return true;
	}
}
