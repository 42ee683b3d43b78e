/*
 * Hands every key pressed in the internal remark to JDistributionPoint's shared helper, together
 * with the internal end date field.
 */
package obvatia.forms.customer;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** A key in the internal remark: its end date is open only while the remark has text. */
class JDistributionPointInternalRemarkListener extends KeyAdapter {

	private final JDistributionPoint form;

	JDistributionPointInternalRemarkListener(JDistributionPoint form) {
		this.form = form;
	}

	public void keyPressed(KeyEvent e) {
		// keyPressed fires before the typed character reaches the remark, so the event goes along
		// with both fields.
		JDistributionPoint.disableDateFieldForTransportLabel(form, JDistributionPoint.getDfInternalEndDate(form), JDistributionPoint.getTxtInternalRemark(form), e);
	}
}
