/*
 * Hands every key pressed in the packing note remark to JDistributionPoint's shared helper,
 * together with the first end date field.
 */
package obvatia.forms.customer;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** A key in the packing note remark: its end date is open only while the remark has text. */
class JDistributionPointPackingNoteRemarkListener extends KeyAdapter {

	private final JDistributionPoint form;

	JDistributionPointPackingNoteRemarkListener(JDistributionPoint form) {
		this.form = form;
	}

	public void keyPressed(KeyEvent e) {
		// keyPressed fires before the typed character reaches the remark, so the event goes along
		// with both fields.
		JDistributionPoint.disableDateFieldForTransportLabel(form, JDistributionPoint.getTxtEndDate1(form), JDistributionPoint.getTxtRemarksOnPackingNote(form), e);
	}
}
