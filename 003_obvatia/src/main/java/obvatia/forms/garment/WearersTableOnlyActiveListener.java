package obvatia.forms.garment;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The only-active check box of the wearers grid: the rows are read again for the choice. */
class WearersTableOnlyActiveListener implements ActionListener {

	private final WearersTable table;

	WearersTableOnlyActiveListener(WearersTable table) {
		this.table = table;
	}

	public void actionPerformed(ActionEvent e) {
		table.actionCheckAllRecords();
	}
}
