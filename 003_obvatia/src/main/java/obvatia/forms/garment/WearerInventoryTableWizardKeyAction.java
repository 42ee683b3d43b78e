/*
 * Key-bound action that starts the wizard of the wearer inventory table through the same
 * actionWizard as the button.
 */
package obvatia.forms.garment;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The wizard key (F9) of the wearer inventory grid: while the wizard runs nothing new starts, else
 * the wizard steps through the standard inventory of the wearer function.
 */
class WearerInventoryTableWizardKeyAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final WearerInventoryTable table;

	WearerInventoryTableWizardKeyAction(WearerInventoryTable table, String name) {
		super(name);
		this.table = table;
	}

	public void actionPerformed(ActionEvent e) {
		// Ignored while a wizard is already running or while the wizard button is disabled, so the
		// key never starts what the button could not.
		if (WearerInventoryTable.getUseWizard(table) || !table.btnWizard.isEnabled()) {
			return;
		}
		table.actionWizard();
	}
}
