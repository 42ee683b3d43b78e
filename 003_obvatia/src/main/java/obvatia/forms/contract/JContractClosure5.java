package obvatia.forms.contract;

import obvatia.swing.JABSPresentationObject;

/** JContract's price lists tab: the price lists of the contract shown. */
class JContractClosure5 extends ContractPricelistTable {

	private static final long serialVersionUID = 1L;

	JContractClosure5(JContract contract, JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm);
	}
}
