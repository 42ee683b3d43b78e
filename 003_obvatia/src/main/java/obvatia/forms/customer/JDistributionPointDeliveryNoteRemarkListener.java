/*
 * Hands every key pressed in the delivery note remark to JDistributionPoint's shared helper,
 * together with the second end date field.
 */
package obvatia.forms.customer;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** A key in the delivery note remark: its end date is open only while the remark has text. */
class JDistributionPointDeliveryNoteRemarkListener extends KeyAdapter {

	private final JDistributionPoint form;

	JDistributionPointDeliveryNoteRemarkListener(JDistributionPoint form) {
		this.form = form;
	}

	public void keyPressed(KeyEvent e) {
		// keyPressed fires before the typed character reaches the remark, so the event goes along
		// with both fields.
		JDistributionPoint.disableDateFieldForTransportLabel(form, JDistributionPoint.getTxtEndDate2(form), JDistributionPoint.getTxtRemarksOnDeliveryNote(form), e);
	}
}
