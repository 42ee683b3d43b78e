/*
 * Binds Enter, or a choice made in the note number field, to the delivery note form's
 * actionEnterPressed.
 */
package obvatia.forms.delivery;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Enter (or a choice) in the note number field of the delivery note form: loads the note. */
class EnterPressedAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final DeliveryNoteForm form;

	EnterPressedAction(DeliveryNoteForm form) {
		super("enterpressed");
		this.form = form;
	}

	public void actionPerformed(ActionEvent e) {
		// All the work, including finding and loading the note, happens in the form.
		form.actionEnterPressed();
	}
}
