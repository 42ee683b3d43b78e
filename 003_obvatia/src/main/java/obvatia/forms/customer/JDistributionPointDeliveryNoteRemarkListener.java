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
		JDistributionPoint.access$800(form, JDistributionPoint.access$500(form), JDistributionPoint.access$400(form), e);
	}
}
