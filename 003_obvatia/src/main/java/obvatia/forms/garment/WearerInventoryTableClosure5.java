package obvatia.forms.garment;

import java.awt.event.ActionListener;
import java.awt.event.ActionEvent;

/** The move button: moves the selected line to another wearer of the wearer inventory grid. */
class WearerInventoryTableClosure5 implements ActionListener {

	private final WearerInventoryTable table;

	WearerInventoryTableClosure5(WearerInventoryTable table) {
		this.table = table;
	}

	public void actionPerformed(ActionEvent e) {
		table.actionMove();
	}
}
