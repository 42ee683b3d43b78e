/*
 * A Swing action that forwards its press to the details dialog's actionPoolScan, always with false
 * as the second argument. The dialog decides what that flag changes.
 */
package obvatia.forms.ors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Opens the out-scan of pool items to a distribution point. */
class ScanPoolAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final CleanroomBatchViewDetailsDialog dialog;

	ScanPoolAction(CleanroomBatchViewDetailsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		CleanroomBatchViewDetailsDialog.actionPoolScan(dialog, false);
	}
}
