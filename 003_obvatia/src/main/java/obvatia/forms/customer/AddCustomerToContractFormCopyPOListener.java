/*
 * Keeps the purchase order selection field of the add-customer-to-contract form in step with the
 * chosen copy option. It fills the field when it opens and empties it when it closes.
 */
package obvatia.forms.customer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import obvatia.swing.JABSMultiSelectField;

/** A copy option for the purchase orders: their selection field is open only for "selection" (2). */
class AddCustomerToContractFormCopyPOListener implements ActionListener {

	private final AddCustomerToContractForm form;

	AddCustomerToContractFormCopyPOListener(AddCustomerToContractForm form) {
		this.form = form;
	}

	public void actionPerformed(ActionEvent e) {
		// The action command carries the option value. "0" (all) and "1" (none) both give false
		// here and close the field.
		boolean selection = "2".equals(e.getActionCommand());
		JABSMultiSelectField field = AddCustomerToContractForm.getTxtContractPurchaseOrders(form);
		field.setEnabled(selection);
		if (selection) {
			form.setInitialCollectionForContractPurchaseOrders();
		} else {
			// Both the picked items and the field's text are cleared, so earlier picks do not
			// survive a switch away from selection.
			field.clearSelectedItems();
			field.clearField();
		}
	}
}
