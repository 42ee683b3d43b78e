/*
 * Binds the weighing-category key of the delivery note form to the same action as its button, but
 * only while that button is enabled.
 */
package obvatia.forms.delivery;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** F4 in the delivery note form: the weighing categories, while the button is enabled (a note is loaded). */
class DeliveryNoteFormWeighingCatKeyAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final DeliveryNoteForm form;

	DeliveryNoteFormWeighingCatKeyAction(DeliveryNoteForm form, String name) {
		super(name);
		this.form = form;
	}

	public void actionPerformed(ActionEvent e) {
		// The key follows the button's enabled state, so it cannot open the categories when the
		// button itself is unavailable.
		if (form.btnShowWeighingCat.isEnabled()) {
			form.actionShowWeighingCat();
		}
	}
}
