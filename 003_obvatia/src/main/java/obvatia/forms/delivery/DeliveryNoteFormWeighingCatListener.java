/*
 * Sends a click on the weighing-category button straight to the form's actionShowWeighingCat. A
 * disabled Swing button fires no action events, so no enabled check is needed here.
 */
package obvatia.forms.delivery;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The weighing-category button of the delivery note form: shows the categories of the note's customer. */
class DeliveryNoteFormWeighingCatListener implements ActionListener {

	private final DeliveryNoteForm form;

	DeliveryNoteFormWeighingCatListener(DeliveryNoteForm form) {
		this.form = form;
	}

	public void actionPerformed(ActionEvent e) {
		form.actionShowWeighingCat();
	}
}
