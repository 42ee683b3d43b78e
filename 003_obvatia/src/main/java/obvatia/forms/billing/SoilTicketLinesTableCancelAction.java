/*
 * Calls actionCancel on the soil ticket lines grid only when isSomethingChanged reports edits; on
 * an unchanged grid the action does nothing.
 */
package obvatia.forms.billing;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Escape: the changed lines are read again. */
class SoilTicketLinesTableCancelAction extends AbstractAction {

	private final SoilTicketLinesTable soilTicketLinesTable;

	SoilTicketLinesTableCancelAction(SoilTicketLinesTable soilTicketLinesTable, String name) {
		super(name);
		this.soilTicketLinesTable = soilTicketLinesTable;
	}

	public void actionPerformed(ActionEvent e) {
		if (soilTicketLinesTable.isSomethingChanged())
			soilTicketLinesTable.actionCancel();
	}
}
