/*
 * A named action that sends every event to the delivery note form's next-note handler. The form
 * holds all the state; the action keeps only the form reference.
 */
package obvatia.forms.delivery;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** The next-note button (Right arrow) of the delivery note form: loads the note numbered after the current one. */
class NextNoteAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final DeliveryNoteForm form;

	NextNoteAction(DeliveryNoteForm form) {
		super("nextnote");
		this.form = form;
	}

	public void actionPerformed(ActionEvent e) {
		form.actionNextNotePressed();
	}
}
