/*
 * Binds the save key of the delivery note form. A key press saves the current note and reads it
 * back, but only when the form uses internal calculation and is in add or modify mode.
 */
package obvatia.forms.delivery;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.util.ExceptionHandler;

/**
 * F10 in the delivery note form with internal calculation: the note is saved and read back from the server, which
 * calculated it, while the form is in add or modify mode.
 */
class DeliveryNoteFormSaveKeyAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final DeliveryNoteForm form;

	DeliveryNoteFormSaveKeyAction(DeliveryNoteForm form, String name) {
		super(name);
		this.form = form;
	}

	public void actionPerformed(ActionEvent e) {
		int mode = DeliveryNoteForm.getAbsPresentationObject(form).getMode();
		// Any other mode, or a form without internal calculation, makes the key do nothing, so it
		// cannot save from view mode.
		if (!DeliveryNoteForm.getHasInternalCalc(form) || (mode != JABSPresentationObjectGeneric.MODE_ADD && mode != JABSPresentationObjectGeneric.MODE_MODIFY)) {
			return;
		}
		try {
			form.updateCurrentObject();
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}
}
