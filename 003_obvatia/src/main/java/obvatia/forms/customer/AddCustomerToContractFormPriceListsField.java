/*
 * Multi-select field that lists a contract's price lists, each shown by its general price list's
 * code and description.
 */
package obvatia.forms.customer;

import java.awt.Component;

import obvatia.bl.contract.ContractPriceList;
import obvatia.swing.JABSMultiSelectField;

/** The contract's price lists to pick from when only a selection is copied. */
class AddCustomerToContractFormPriceListsField extends JABSMultiSelectField<ContractPriceList> {

	private static final long serialVersionUID = 1L;

	AddCustomerToContractFormPriceListsField(AddCustomerToContractForm form, Component owner, String title) {
		super(owner, title);
	}

	protected String getItemText(ContractPriceList item) {
		// The code and description are joined by one space, so code "A1" and description "Basic"
		// give "A1 Basic". With no general price list the text is empty.
		return item.getGeneralPriceList() == null ? "" : item.getGeneralPriceList().getCode() + " " + item.getGeneralPriceList().getDescription();
	}
}
