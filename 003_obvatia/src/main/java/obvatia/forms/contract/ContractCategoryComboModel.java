/*
 * Builds the option values and texts for a contract's category, with the texts read from
 * Contract_Res under "category" plus the value.
 */
package obvatia.forms.contract;

import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;

/**
 * The categories of a contract (1 to 3); the route-service contract (4) only with the route assistant.
 */
public class ContractCategoryComboModel extends ABSRBBtnGroupModel {

	public ContractCategoryComboModel(boolean hasRouteAssistantContract) {
		ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");
		// optionText is sized from optionValues, so the two arrays stay index-aligned; without the
		// route assistant, index 2 holds value 3 and the text of key category3.
		optionValues = hasRouteAssistantContract ? new int[] {1, 2, 3, 4} : new int[] {1, 2, 3};
		optionText = new String[optionValues.length];
		for (int i = 0; i < optionValues.length; i++) {
			optionText[i] = res.getString("category" + optionValues[i]);
		}
	}
}
