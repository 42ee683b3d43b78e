package obvatia.forms.garment;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The e-mail button of the wearers grid: sends the selected web wearers their credentials. */
class WearersTableSendEmailListener implements ActionListener {

	private final WearersTable table;

	WearersTableSendEmailListener(WearersTable table) {
		this.table = table;
	}

	public void actionPerformed(ActionEvent e) {
		table.actionSendEmail();
	}
}
