/*
 * Calls actionCancel on the soil ticket lines grid on every press, without the change check that
 * SoilTicketLinesTableCancelAction makes.
 */
package obvatia.forms.billing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Cancel pressed: the lines are read again. */
class SoilTicketLinesTableCancelListener implements ActionListener {

	private final SoilTicketLinesTable soilTicketLinesTable;

	SoilTicketLinesTableCancelListener(SoilTicketLinesTable soilTicketLinesTable) {
		this.soilTicketLinesTable = soilTicketLinesTable;
	}

	public void actionPerformed(ActionEvent e) {
		soilTicketLinesTable.actionCancel();
	}
}
