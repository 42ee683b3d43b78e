/*
 * Action listener that passes a button press to actionReplace on the wearer inventory table it was
 * built with; it holds no state of its own.
 */
package obvatia.forms.garment;

import java.awt.event.ActionListener;
import java.awt.event.ActionEvent;

/** The replace button: replaces the selected garment of the wearer inventory grid. */
class WearerInventoryTableReplaceListener implements ActionListener {

	private final WearerInventoryTable table;

	WearerInventoryTableReplaceListener(WearerInventoryTable table) {
		this.table = table;
	}

	public void actionPerformed(ActionEvent e) {
		table.actionReplace();
	}
}
