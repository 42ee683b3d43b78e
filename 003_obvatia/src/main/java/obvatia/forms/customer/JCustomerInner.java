/*
 * Holds option groups for a customer's billing settings that several screens share; each nested
 * model pairs option values with localized texts by position.
 */
package obvatia.forms.customer;

import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSResourceBundle;

/**
 * The option groups of a customer's billing settings that other screens show too.
 */
public class JCustomerInner {

	/** Where a finance charge is put: 1 on each customer, 2 on the debtor. */
	public static class PutOnRBBtnGroup extends ABSRBBtnGroupModel {
		public PutOnRBBtnGroup() {
			ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
			// Values and texts line up by position: 1 goes with the customer text and 2 with the
			// debtor text.
			optionValues = new int[] { 1, 2 };
			optionText = new String[] { res.getString("rbPutOnCustomer"), res.getString("rbPutOnDebtor") };
		}
	}
}
