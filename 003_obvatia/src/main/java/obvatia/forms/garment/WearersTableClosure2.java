package obvatia.forms.garment;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The move button of the wearers grid: moves the selected wearer. */
class WearersTableClosure2 implements ActionListener {

	private final WearersTable table;

	WearersTableClosure2(WearersTable table) {
		this.table = table;
	}

	public void actionPerformed(ActionEvent e) {
		table.actionMoveWearer();
	}
}
