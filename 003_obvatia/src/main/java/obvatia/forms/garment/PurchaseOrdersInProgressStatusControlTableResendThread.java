/*
 * Ties the generic send thread to one in-progress grid, so the refresh and message it may run when
 * it finishes go to that grid. All four flags pass to the base thread unchanged.
 */
package obvatia.forms.garment;

import java.util.ArrayList;

/** The send thread of the orders that were sent before: refreshes the grid when it alone was started. */
class PurchaseOrdersInProgressStatusControlTableResendThread extends SendPurchaseOrdersThread {

	private final PurchaseOrdersInProgressStatusControlTable tablePanel;

	PurchaseOrdersInProgressStatusControlTableResendThread(PurchaseOrdersInProgressStatusControlTable tablePanel, ArrayList orders,
			boolean resend, boolean refreshGridAtFinish, boolean showMessageAtFinish) {
		super(orders, resend, refreshGridAtFinish, showMessageAtFinish);
		this.tablePanel = tablePanel;
	}

	protected PurchaseOrdersStatusControlTable getTablePanel() {
		return tablePanel;
	}
}
