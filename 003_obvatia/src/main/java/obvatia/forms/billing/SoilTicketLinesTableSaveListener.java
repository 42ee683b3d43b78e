/*
 * Calls actionSave on the soil ticket lines grid on every press, without the change check that
 * SoilTicketLinesTableSaveAction makes.
 */
package obvatia.forms.billing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Save pressed: the lines are saved (and processed). */
class SoilTicketLinesTableSaveListener implements ActionListener {

	private final SoilTicketLinesTable soilTicketLinesTable;

	SoilTicketLinesTableSaveListener(SoilTicketLinesTable soilTicketLinesTable) {
		this.soilTicketLinesTable = soilTicketLinesTable;
	}

	public void actionPerformed(ActionEvent e) {
		soilTicketLinesTable.actionSave();
	}
}
