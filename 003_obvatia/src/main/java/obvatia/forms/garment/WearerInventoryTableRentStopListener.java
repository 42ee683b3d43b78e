/*
 * Action listener that passes a button press to actionRentStop on the wearer inventory table it
 * was built with; it holds no state of its own.
 */
package obvatia.forms.garment;

import java.awt.event.ActionListener;
import java.awt.event.ActionEvent;

/** The rent-stop button: stops the rent of the selected lines for a while of the wearer inventory grid. */
class WearerInventoryTableRentStopListener implements ActionListener {

	private final WearerInventoryTable table;

	WearerInventoryTableRentStopListener(WearerInventoryTable table) {
		this.table = table;
	}

	public void actionPerformed(ActionEvent e) {
		table.actionRentStop();
	}
}
