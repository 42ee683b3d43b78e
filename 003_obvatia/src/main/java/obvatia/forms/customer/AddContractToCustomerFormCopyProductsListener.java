/*
 * Handles the product copy option buttons. The action command "2" enables the form's product
 * selection field and refills its choices. Any other command disables the field and clears its
 * selected items and its text.
 */
package obvatia.forms.customer;

import obvatia.swing.JABSMultiSelectField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** A copy option for the products chosen: their selection field is open only for "selection" (2). */
class AddContractToCustomerFormCopyProductsListener implements ActionListener {

	private final AddContractToCustomerForm form;

	AddContractToCustomerFormCopyProductsListener(AddContractToCustomerForm form) {
		this.form = form;
	}

	public void actionPerformed(ActionEvent e) {
		// For example, command "1" disables the field and clears it.
		boolean selection = "2".equals(e.getActionCommand());
		JABSMultiSelectField field = AddContractToCustomerForm.getTxtContractProducts(form);
		field.setEnabled(selection);
		if (selection) {
			form.setInitialCollectionForContractProducts();
		} else {
			field.clearSelectedItems();
			field.clearField();
		}
	}
}
