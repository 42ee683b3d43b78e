/*
 * Forwards a click on the grid's receive button to actionReceivePurchaseOrder of the in-progress
 * grid given at construction, without using anything from the event itself.
 */
package obvatia.forms.garment;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The listener of the grid's button that runs actionReceivePurchaseOrder. */
class PurchaseOrdersInProgressStatusControlTableReceiveListener implements ActionListener {

	private final PurchaseOrdersInProgressStatusControlTable tablePanel;

	PurchaseOrdersInProgressStatusControlTableReceiveListener(PurchaseOrdersInProgressStatusControlTable tablePanel) {
		this.tablePanel = tablePanel;
	}

	public void actionPerformed(ActionEvent e) {
		tablePanel.actionReceivePurchaseOrder();
	}
}
