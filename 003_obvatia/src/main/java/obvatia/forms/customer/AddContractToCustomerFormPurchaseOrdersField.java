/*
 * Multi-select field that lists a contract's purchase orders, each shown by its purchase order
 * number.
 */
package obvatia.forms.customer;

import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.swing.JABSMultiSelectField;

import java.awt.Component;

/** The contract's purchase orders to pick from when only a selection is copied. */
class AddContractToCustomerFormPurchaseOrdersField extends JABSMultiSelectField<ContractPurchaseOrder> {

	private static final long serialVersionUID = 1L;

	AddContractToCustomerFormPurchaseOrdersField(AddContractToCustomerForm form, Component owner, String title) {
		super(owner, title);
	}

	protected String getItemText(ContractPurchaseOrder item) {
		// The item text is the purchase order number as it is, with no fallback.
		return item.getPurchaseOrderNumber();
	}
}
