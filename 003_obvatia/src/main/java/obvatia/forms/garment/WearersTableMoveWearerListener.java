package obvatia.forms.garment;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The move button of the wearers grid: moves the selected wearer. */
class WearersTableMoveWearerListener implements ActionListener {

	private final WearersTable table;

	WearersTableMoveWearerListener(WearersTable table) {
		this.table = table;
	}

	public void actionPerformed(ActionEvent e) {
		table.actionMoveWearer();
	}
}
