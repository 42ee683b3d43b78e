/*
 * Action listener that passes a press of the wizard button to actionWizard on its table, with no
 * checks of its own.
 */
package obvatia.forms.garment;

import java.awt.event.ActionListener;
import java.awt.event.ActionEvent;

/** The wizard button of the wearer inventory grid. */
class WearerInventoryTableWizardListener implements ActionListener {

	private final WearerInventoryTable table;

	WearerInventoryTableWizardListener(WearerInventoryTable table) {
		this.table = table;
	}

	public void actionPerformed(ActionEvent e) {
		table.actionWizard();
	}
}
