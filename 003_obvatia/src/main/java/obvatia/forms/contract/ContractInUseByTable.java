/*
 * Base for the grid of what uses a contract. It adds two amount renderers whose decimal places the
 * screen sets, and a compliancy delegate the screen can hand in; subclasses supply the model,
 * columns and rows.
 */
package obvatia.forms.contract;

import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.AmountCellRenderer;

/** The grid of what uses a contract (JContract's "in use by" tab); the contract screen supplies its model and rows. */
public abstract class ContractInUseByTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	/** The renderers of the grid's amount and price columns, in the contract's currency. */
	protected final AmountCellRenderer amountRenderer = new AmountCellRenderer();
	protected final AmountCellRenderer priceRenderer = new AmountCellRenderer();
	protected CompliancyDelegate compliancyDelegate;

	public ContractInUseByTable(boolean populateOnOpen, int config) {
		super(populateOnOpen, config);
	}

	public void setCompliancyDelegate(CompliancyDelegate compliancyDelegate) {
		this.compliancyDelegate = compliancyDelegate;
	}

	/**
	 * Repaints at once, so cells already on screen show the new number of decimals.
	 */
	public void setAmountFractionDigits(int digits) {
		amountRenderer.setFractionDigits(digits);
		table.repaint();
	}

	public void setPriceFractionDigits(int digits) {
		priceRenderer.setFractionDigits(digits);
		table.repaint();
	}

	@Override
	public void actionsAfterRefresh() {
		// Only calls the superclass; subclasses override it to add their own steps after a
		// refresh.
		super.actionsAfterRefresh();
	}
}
