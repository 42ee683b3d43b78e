/*
 * A named action that sends every event to the wearers table's work-order handler. The table
 * decides which wearer is selected and what to show.
 */
package obvatia.forms.garment;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Shows the work orders of the wearer selected in the extended wearer search (its button and F6). */
class ActionShowWorkOrders extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final ExtendedWearerSearchWearersTable table;

	ActionShowWorkOrders(ExtendedWearerSearchWearersTable table, String name) {
		super(name);
		this.table = table;
	}

	public void actionPerformed(ActionEvent e) {
		table.actionShowWorkOrders();
	}
}
