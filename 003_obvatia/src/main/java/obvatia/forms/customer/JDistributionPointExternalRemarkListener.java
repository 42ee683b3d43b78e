/*
 * Hands every key pressed in the external remark to JDistributionPoint's shared helper, together
 * with the external end date field.
 */
package obvatia.forms.customer;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** A key in the external remark: its end date is open only while the remark has text. */
class JDistributionPointExternalRemarkListener extends KeyAdapter {

	private final JDistributionPoint form;

	JDistributionPointExternalRemarkListener(JDistributionPoint form) {
		this.form = form;
	}

	public void keyPressed(KeyEvent e) {
		// keyPressed fires before the typed character reaches the remark, so the event goes along
		// with both fields.
		JDistributionPoint.disableDateFieldForTransportLabel(form, JDistributionPoint.getDfExternalEndDate(form), JDistributionPoint.getTxtExternalRemark(form), e);
	}
}
