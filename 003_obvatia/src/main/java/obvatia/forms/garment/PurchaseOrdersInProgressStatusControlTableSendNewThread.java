/*
 * Ties the generic send thread to one in-progress grid for sending new orders.
 */
package obvatia.forms.garment;

import java.util.ArrayList;

/** The send thread of the new orders (status 10): refreshes the grid when done. */
class PurchaseOrdersInProgressStatusControlTableSendNewThread extends SendPurchaseOrdersThread {

	private final PurchaseOrdersInProgressStatusControlTable tablePanel;

	PurchaseOrdersInProgressStatusControlTableSendNewThread(PurchaseOrdersInProgressStatusControlTable tablePanel, ArrayList orders,
			boolean resend, boolean refreshGridAtFinish) {
		// One flag drives both the refresh and the finish message, so a refreshed grid always also
		// shows the "sent" message.
		super(orders, resend, refreshGridAtFinish, refreshGridAtFinish);
		this.tablePanel = tablePanel;
	}

	protected PurchaseOrdersStatusControlTable getTablePanel() {
		return tablePanel;
	}
}
