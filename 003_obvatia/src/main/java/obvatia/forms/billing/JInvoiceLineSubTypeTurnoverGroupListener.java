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
		boolean selected = JInvoiceLineSubType.access$100(form).isSelected();
		JInvoiceLineSubType.access$000(form).setEnabled(selected);
		JInvoiceLineSubType.access$000(form).setNotNull(selected);
	}
}
