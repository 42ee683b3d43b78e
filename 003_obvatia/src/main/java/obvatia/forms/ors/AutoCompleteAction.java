/*
 * Swing action that passes the dialog given at construction to the static autoComplete of
 * CleanroomBatchViewDetailsDialog; it keeps no state of its own.
 */
package obvatia.forms.ors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Completes the missing counts out of the batch. */
class AutoCompleteAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final CleanroomBatchViewDetailsDialog dialog;

	AutoCompleteAction(CleanroomBatchViewDetailsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		CleanroomBatchViewDetailsDialog.autoComplete(dialog);
	}
}
