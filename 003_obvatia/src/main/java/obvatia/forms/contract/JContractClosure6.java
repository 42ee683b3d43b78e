package obvatia.forms.contract;

import obvatia.swing.JABSPresentationObject;

/** JContract's amendments tab: the amendments of the contract shown. */
class JContractClosure6 extends ContractAmendmentsTable {

	private static final long serialVersionUID = 1L;

	JContractClosure6(JContract contract, JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm);
	}
}
