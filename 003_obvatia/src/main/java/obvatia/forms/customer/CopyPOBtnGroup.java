/*
 * Defines the three radio options for copying purchase orders, with their values and resource
 * texts.
 */
package obvatia.forms.customer;

import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;

/** How the contract's purchase orders are copied to the customer: all (0), none (1) or a selection (2). */
class CopyPOBtnGroup extends ABSRBBtnGroupModel {

	CopyPOBtnGroup(AddContractToCustomerForm form) {
		ABSResourceBundle res = AddContractToCustomerForm.getRes(form);
		// optionValues and optionText pair by index: 0 goes with rbAll, 1 with rbNone and 2 with
		// rbSelection.
		optionValues = new int[] {0, 1, 2};
		optionText = new String[] {res.getString("rbAll"), res.getString("rbNone"), res.getString("rbSelection")};
	}
}
