/*
 * Has a name and an icon, and sends every event to the delivery note form's next-screen handler.
 * The form keeps all screen state; this action holds only its reference.
 */
package obvatia.forms.delivery;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/** The next-screen button (Page Down) of the delivery note form: from the note's header to its lines. */
class NextScreenAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final DeliveryNoteForm form;

	NextScreenAction(DeliveryNoteForm form, Icon icon) {
		super("nextscreen", icon);
		this.form = form;
	}

	public void actionPerformed(ActionEvent e) {
		form.actionNextScreenPressed();
	}
}
