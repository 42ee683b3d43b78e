package obvatia.forms.garment;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The listener of the grid's button that runs actionReceivePurchaseOrder. */
class PurchaseOrdersInProgressStatusControlTableClosure4 implements ActionListener {

	private final PurchaseOrdersInProgressStatusControlTable tablePanel;

	PurchaseOrdersInProgressStatusControlTableClosure4(PurchaseOrdersInProgressStatusControlTable tablePanel) {
		this.tablePanel = tablePanel;
	}

	public void actionPerformed(ActionEvent e) {
		tablePanel.actionReceivePurchaseOrder();
	}
}
