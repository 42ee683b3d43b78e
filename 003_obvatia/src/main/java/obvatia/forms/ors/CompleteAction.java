/*
 * A Swing action that forwards a press to the details dialog's static completeBatch, passing the
 * dialog it was built with. It keeps no state of its own.
 */
package obvatia.forms.ors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Completes the batch: its delivery notes are generated and its status set. */
class CompleteAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final CleanroomBatchViewDetailsDialog dialog;

	CompleteAction(CleanroomBatchViewDetailsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		CleanroomBatchViewDetailsDialog.completeBatch(dialog);
	}
}
