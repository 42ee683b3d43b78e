/*
 * A Swing action that passes its press to the details dialog's static actionFlag, together with
 * the dialog given at construction. It keeps no other state.
 */
package obvatia.forms.ors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Opens the flag scan. */
class FlagAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final CleanroomBatchViewDetailsDialog dialog;

	FlagAction(CleanroomBatchViewDetailsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		CleanroomBatchViewDetailsDialog.actionFlag(dialog);
	}
}
