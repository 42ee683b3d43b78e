/*
 * Abstract base for the grid of a contract's customers. It only forwards populateOnOpen and config
 * to JABSTablePanel.
 */
package obvatia.forms.customer;

import obvatia.swing.JABSTablePanel;

/** The grid of the customers of a contract (JContract's customers tab); the contract screen supplies its model and rows. */
public abstract class ContractCustomersTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	public ContractCustomersTable(boolean populateOnOpen, int config) {
		super(populateOnOpen, config);
	}
}
