/*
 * Package-private subclass through which JContract builds its amendments table; all behaviour
 * comes from ContractAmendmentsTable.
 */
package obvatia.forms.contract;

import obvatia.swing.JABSPresentationObject;

/** JContract's amendments tab: the amendments of the contract shown. */
class JContractAmendmentsTable extends ContractAmendmentsTable {

	private static final long serialVersionUID = 1L;

	JContractAmendmentsTable(JContract contract, JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm);
	}
}
