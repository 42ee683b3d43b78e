/*
 * Puts ContractPricelistTable on JContract's price lists tab, built on the parent data entry form
 * it is given.
 */
package obvatia.forms.contract;

import obvatia.swing.JABSPresentationObject;

/** JContract's price lists tab: the price lists of the contract shown. */
class JContractPriceListsTable extends ContractPricelistTable {

	private static final long serialVersionUID = 1L;

	JContractPriceListsTable(JContract contract, JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm);
	}
}
