/*
 * Runs later on the event queue and puts the focus on the given field of the delivery note form,
 * provided the form is still on screen at that moment.
 */
package obvatia.forms.delivery;

import java.awt.Component;

/** Puts the focus in the delivery note form's first empty mandatory field once the pending focus changes are done. */
class DeliveryNoteFormFocusTask implements Runnable {

	private final DeliveryNoteForm form;
	private final Component field;

	DeliveryNoteFormFocusTask(DeliveryNoteForm form, Component field) {
		this.form = form;
		this.field = field;
	}

	public void run() {
		// A queued task can run after the form has been hidden or closed; this check skips the
		// focus request in that case.
		if (form.isShowing()) {
			field.requestFocus();
		}
	}
}
