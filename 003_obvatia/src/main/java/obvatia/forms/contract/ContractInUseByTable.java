package obvatia.forms.contract;

import obvatia.swing.JABSTablePanel;

/** The grid of what uses a contract (JContract's "in use by" tab); the contract screen supplies its model and rows. */
public abstract class ContractInUseByTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	public ContractInUseByTable(boolean populateOnOpen, int config) {
		super(populateOnOpen, config);
	}
}
