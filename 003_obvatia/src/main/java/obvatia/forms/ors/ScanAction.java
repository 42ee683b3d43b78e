/*
 * A Swing action that forwards its press to the details dialog's static actionScan with the dialog
 * it was built with. All scan logic stays in that dialog.
 */
package obvatia.forms.ors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Opens the out-scan of the batch. */
class ScanAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final CleanroomBatchViewDetailsDialog dialog;

	ScanAction(CleanroomBatchViewDetailsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		CleanroomBatchViewDetailsDialog.actionScan(dialog);
	}
}
