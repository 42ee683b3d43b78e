/*
 * Builds the option values and texts for a contract's owner, with the texts read from Contract_Res
 * under "owner" plus the value.
 */
package obvatia.forms.contract;

import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;

/**
 * Who owns a contract: 1 a customer, 2 an owner outside the customers, 3 a master agreement (only with
 * contract management), 4 the laundry.
 */
public class ContractOwnerComboModel extends ABSRBBtnGroupModel {

	public ContractOwnerComboModel(boolean hasContractManagement) {
		ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");
		// Without contract management, value 3 is left out, so values no longer equal index plus
		// one: index 2 holds 4 and the text of key owner4.
		optionValues = hasContractManagement ? new int[] {1, 2, 3, 4} : new int[] {1, 2, 4};
		optionText = new String[optionValues.length];
		for (int i = 0; i < optionValues.length; i++) {
			optionText[i] = res.getString("owner" + optionValues[i]);
		}
	}
}
