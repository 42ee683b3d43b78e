/*
 * Calls actionSave on the soil ticket lines grid only when isSomethingChanged reports edits, so
 * the action does nothing on an unchanged grid.
 */
package obvatia.forms.billing;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** F10: the lines are saved while Save is enabled. */
class SoilTicketLinesTableSaveAction extends AbstractAction {

	private final SoilTicketLinesTable soilTicketLinesTable;

	SoilTicketLinesTableSaveAction(SoilTicketLinesTable soilTicketLinesTable, String name) {
		super(name);
		this.soilTicketLinesTable = soilTicketLinesTable;
	}

	public void actionPerformed(ActionEvent e) {
		if (soilTicketLinesTable.isSomethingChanged())
			soilTicketLinesTable.actionSave();
	}
}
