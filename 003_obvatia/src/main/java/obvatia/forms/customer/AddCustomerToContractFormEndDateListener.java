/*
 * Reloads the copyable lists of the add-customer-to-contract form when its end date picker reports
 * a change. Each reload has its own condition.
 */
package obvatia.forms.customer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/** The end date changed: the purchase orders, price lists and (in selection mode) products that can be copied are read again. */
class AddCustomerToContractFormEndDateListener implements PropertyChangeListener {

	private final AddCustomerToContractForm form;

	AddCustomerToContractFormEndDateListener(AddCustomerToContractForm form) {
		this.form = form;
	}

	public void propertyChange(PropertyChangeEvent e) {
		// Every property other than "date" is ignored, so only a changed date triggers the
		// reloads.
		if (!"date".equals(e.getPropertyName())) {
			return;
		}
		// The purchase order field may be null, and then its list is not reloaded.
		if (AddCustomerToContractForm.getTxtContractPurchaseOrders(form) != null) {
			form.setInitialCollectionForContractPurchaseOrders();
		}
		form.setInitialCollectionForContractPriceLists();
		// Products reload only while their field is enabled. Price lists always reload.
		if (AddCustomerToContractForm.getTxtContractProducts(form).isEnabled()) {
			form.setInitialCollectionForContractProducts();
		}
	}
}
