/*
 * Reacts to clicks on the tax group check box of a JInvoiceLineSubType form, reaching the controls
 * through the form's static getters; the enabled state and the not-null rule both come from one
 * isSelected value, so unticking also drops the requirement.
 */
package obvatia.forms.billing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The tax group check box: the combo box is enabled and required while it is ticked. */
class JInvoiceLineSubTypeTaxGroupListener implements ActionListener {

	private final JInvoiceLineSubType form;

	JInvoiceLineSubTypeTaxGroupListener(JInvoiceLineSubType form) {
		this.form = form;
	}

	public void actionPerformed(ActionEvent e) {
		boolean selected = JInvoiceLineSubType.getCbTaxGroup(form).isSelected();
		JInvoiceLineSubType.getCmbTaxGroup(form).setEnabled(selected);
		JInvoiceLineSubType.getCmbTaxGroup(form).setNotNull(selected);
	}
}
