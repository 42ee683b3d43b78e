/*
 * Multi-select field that lists a contract's products, each shown by the description of its
 * product.
 */
package obvatia.forms.customer;

import java.awt.Component;

import obvatia.bl.contract.ContractProduct;
import obvatia.swing.JABSMultiSelectField;

/** The contract's products to pick from when only a selection is copied. */
class AddCustomerToContractFormProductsField extends JABSMultiSelectField<ContractProduct> {

	private static final long serialVersionUID = 1L;

	AddCustomerToContractFormProductsField(AddCustomerToContractForm form, Component owner, String title) {
		super(owner, title);
	}

	protected String getItemText(ContractProduct item) {
		// A contract product with no product gives an empty string instead of failing on the null.
		return item.getProduct() == null ? "" : item.getProduct().getDescription();
	}
}
