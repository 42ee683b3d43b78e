package obvatia.forms.billing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Cancel pressed: the lines are read again. */
class SoilTicketLinesTableClosure4 implements ActionListener {

	private final SoilTicketLinesTable soilTicketLinesTable;

	SoilTicketLinesTableClosure4(SoilTicketLinesTable soilTicketLinesTable) {
		this.soilTicketLinesTable = soilTicketLinesTable;
	}

	public void actionPerformed(ActionEvent e) {
		soilTicketLinesTable.actionCancel();
	}
}
