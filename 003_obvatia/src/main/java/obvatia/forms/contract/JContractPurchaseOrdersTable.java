/*
 * Puts ContractPurchaseOrdersTable on JContract's purchase orders tab, built on the parent data
 * entry form it is given.
 */
package obvatia.forms.contract;

import obvatia.swing.JABSPresentationObject;

/** JContract's purchase orders tab: the purchase orders of the contract shown. */
class JContractPurchaseOrdersTable extends ContractPurchaseOrdersTable {

	private static final long serialVersionUID = 1L;

	JContractPurchaseOrdersTable(JContract contract, JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm);
	}
}
