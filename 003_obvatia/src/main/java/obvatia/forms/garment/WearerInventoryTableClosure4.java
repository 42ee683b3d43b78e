package obvatia.forms.garment;

import java.awt.event.ActionListener;
import java.awt.event.ActionEvent;

/** The rent-stop button: stops the rent of the selected lines for a while of the wearer inventory grid. */
class WearerInventoryTableClosure4 implements ActionListener {

	private final WearerInventoryTable table;

	WearerInventoryTableClosure4(WearerInventoryTable table) {
		this.table = table;
	}

	public void actionPerformed(ActionEvent e) {
		table.actionRentStop();
	}
}
