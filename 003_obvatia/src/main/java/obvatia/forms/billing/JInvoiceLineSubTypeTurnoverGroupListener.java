/*
 * Reacts to clicks on the turnover group check box of a JInvoiceLineSubType form through the
 * form's static getters; the enabled state and the not-null rule are both set from one isSelected
 * value, so unticking the box also drops the requirement.
 */
package obvatia.forms.billing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The turnover group check box: the combo box is enabled and required while it is ticked. */
class JInvoiceLineSubTypeTurnoverGroupListener implements ActionListener {

	private final JInvoiceLineSubType form;

	JInvoiceLineSubTypeTurnoverGroupListener(JInvoiceLineSubType form) {
		this.form = form;
	}

	public void actionPerformed(ActionEvent e) {
		boolean selected = JInvoiceLineSubType.getCbTurnoverGroup(form).isSelected();
		JInvoiceLineSubType.getCmbTurnoverGroup(form).setEnabled(selected);
		JInvoiceLineSubType.getCmbTurnoverGroup(form).setNotNull(selected);
	}
}
