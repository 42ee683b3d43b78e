/*
 * Action listener that passes a button press to actionMove on the wearer inventory table it was
 * built with; it holds no state of its own.
 */
package obvatia.forms.garment;

import java.awt.event.ActionListener;
import java.awt.event.ActionEvent;

/** The move button: moves the selected line to another wearer of the wearer inventory grid. */
class WearerInventoryTableMoveListener implements ActionListener {

	private final WearerInventoryTable table;

	WearerInventoryTableMoveListener(WearerInventoryTable table) {
		this.table = table;
	}

	public void actionPerformed(ActionEvent e) {
		table.actionMove();
	}
}
