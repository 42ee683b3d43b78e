package obvatia.forms.garment;

import java.util.ArrayList;

/** The send thread of the orders that were sent before: refreshes the grid when it alone was started. */
class PurchaseOrdersInProgressStatusControlTableClosure5 extends SendPurchaseOrdersThread {

	private final PurchaseOrdersInProgressStatusControlTable tablePanel;

	PurchaseOrdersInProgressStatusControlTableClosure5(PurchaseOrdersInProgressStatusControlTable tablePanel, ArrayList orders,
			boolean resend, boolean refreshGridAtFinish, boolean showMessageAtFinish) {
		super(orders, resend, refreshGridAtFinish, showMessageAtFinish);
		this.tablePanel = tablePanel;
	}

	protected PurchaseOrdersStatusControlTable getTablePanel() {
		return tablePanel;
	}
}
