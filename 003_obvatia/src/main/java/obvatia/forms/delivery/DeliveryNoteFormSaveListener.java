/*
 * Handles a click on the save button of the delivery note form: it saves the current note and
 * reads it back, and any failure goes to the shared exception handler.
 */
package obvatia.forms.delivery;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import obvatia.util.ExceptionHandler;

/** The save button of the delivery note form with internal calculation: saves the note and reads it back from the server. */
class DeliveryNoteFormSaveListener implements ActionListener {

	private final DeliveryNoteForm form;

	DeliveryNoteFormSaveListener(DeliveryNoteForm form) {
		this.form = form;
	}

	public void actionPerformed(ActionEvent e) {
		// With no current note there is nothing to save, so the click is ignored. Unlike the key
		// action, no mode or internal-calculation check is made here.
		if (DeliveryNoteForm.getAbsPresentationObject(form).getCurrentObject() == null) {
			return;
		}
		try {
			form.updateCurrentObject();
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}
}
