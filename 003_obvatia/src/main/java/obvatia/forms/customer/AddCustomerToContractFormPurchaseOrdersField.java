/*
 * Multi-select field that lists a contract's purchase orders, each shown by its purchase order
 * number.
 */
package obvatia.forms.customer;

import java.awt.Component;

import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.swing.JABSMultiSelectField;

/** The contract's purchase orders to pick from when only a selection is copied. */
class AddCustomerToContractFormPurchaseOrdersField extends JABSMultiSelectField<ContractPurchaseOrder> {

	private static final long serialVersionUID = 1L;

	AddCustomerToContractFormPurchaseOrdersField(AddCustomerToContractForm form, Component owner, String title) {
		super(owner, title);
	}

	protected String getItemText(ContractPurchaseOrder item) {
		// The item text is the purchase order number as it is, with no fallback.
		return item.getPurchaseOrderNumber();
	}
}
