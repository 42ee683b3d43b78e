/*
 * Handles the purchase-order copy option buttons. The action command "2" enables the form's
 * purchase-order selection field and refills its choices. Any other command disables the field and
 * clears both its selected items and its text.
 */
package obvatia.forms.customer;

import obvatia.swing.JABSMultiSelectField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** A copy option for the purchase orders chosen: their selection field is open only for "selection" (2). */
class AddContractToCustomerFormCopyPOListener implements ActionListener {

	private final AddContractToCustomerForm form;

	AddContractToCustomerFormCopyPOListener(AddContractToCustomerForm form) {
		this.form = form;
	}

	public void actionPerformed(ActionEvent e) {
		// For example, command "1" disables the field and clears it.
		boolean selection = "2".equals(e.getActionCommand());
		JABSMultiSelectField field = AddContractToCustomerForm.getTxtContractPurchaseOrders(form);
		field.setEnabled(selection);
		if (selection) {
			form.setInitialCollectionForContractPurchaseOrders();
		} else {
			field.clearSelectedItems();
			field.clearField();
		}
	}
}
