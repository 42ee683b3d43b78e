package obvatia.forms.billing;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** F10: the lines are saved while Save is enabled. */
class SoilTicketLinesTableClosure3 extends AbstractAction {

	private final SoilTicketLinesTable soilTicketLinesTable;

	SoilTicketLinesTableClosure3(SoilTicketLinesTable soilTicketLinesTable, String name) {
		super(name);
		this.soilTicketLinesTable = soilTicketLinesTable;
	}

	public void actionPerformed(ActionEvent e) {
		if (soilTicketLinesTable.isSomethingChanged())
			soilTicketLinesTable.actionSave();
	}
}
