/*
 * Reloads the copyable lists of the add-contract-to-customer form when its start date picker
 * reports a change. Each reload has its own condition.
 */
package obvatia.forms.customer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * The start date changed: the purchase orders, price lists and (in selection mode) products
 * that can be copied are read again for the new period.
 */
class AddContractToCustomerFormStartDateListener implements PropertyChangeListener {

	private final AddContractToCustomerForm form;

	AddContractToCustomerFormStartDateListener(AddContractToCustomerForm form) {
		this.form = form;
	}

	public void propertyChange(PropertyChangeEvent e) {
		// Every property other than "date" is ignored, so only a changed date triggers the
		// reloads.
		if (!"date".equals(e.getPropertyName())) {
			return;
		}
		// The purchase order field may be null on this form, and then its list is not reloaded.
		if (AddContractToCustomerForm.getTxtContractPurchaseOrders(form) != null) {
			form.setInitialCollectionForContractPurchaseOrders();
		}
		form.setInitialCollectionForContractPriceLists();
		// Products reload only while their field is enabled. Price lists always reload.
		if (AddContractToCustomerForm.getTxtContractProducts(form).isEnabled()) {
			form.setInitialCollectionForContractProducts();
		}
	}
}
