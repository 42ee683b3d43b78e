/*
 * A multi-select field over ContractPriceList items, each shown as its general price list's code
 * and description.
 */
package obvatia.forms.customer;

import obvatia.bl.contract.ContractPriceList;
import obvatia.swing.JABSMultiSelectField;

import java.awt.Component;

/** The contract's price lists to pick from when only a selection is copied. */
class AddContractToCustomerFormPriceListsField extends JABSMultiSelectField<ContractPriceList> {

	private static final long serialVersionUID = 1L;

	AddContractToCustomerFormPriceListsField(AddContractToCustomerForm form, Component owner, String title) {
		super(owner, title);
	}

	protected String getItemText(ContractPriceList item) {
		// An item with no general price list shows as empty text; otherwise it reads as code, a
		// space, then description.
		return item.getGeneralPriceList() == null ? "" : item.getGeneralPriceList().getCode() + " " + item.getGeneralPriceList().getDescription();
	}
}
