/*
 * Reloads the copyable purchase orders of the add-customer-to-contract form whenever its customer
 * selection fires an action.
 */
package obvatia.forms.customer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Another customer was chosen: the purchase orders that can be copied depend on its business unit. */
class AddCustomerToContractFormCustomerListener implements ActionListener {

	private final AddCustomerToContractForm form;

	AddCustomerToContractFormCustomerListener(AddCustomerToContractForm form) {
		this.form = form;
	}

	public void actionPerformed(ActionEvent e) {
		// Nothing is reloaded when the form has no purchase order field (null).
		if (AddCustomerToContractForm.getTxtContractPurchaseOrders(form) != null) {
			form.setInitialCollectionForContractPurchaseOrders();
		}
	}
}
