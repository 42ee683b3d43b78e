/*
 * Forwards a change of the chosen process to JPlantProcess.processChanged for its form.
 */
package obvatia.forms.applicationaccess;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * JPlantProcess's listener of the process combo box: a newly chosen process sets the frequencies and fields it allows.
 */
class JPlantProcessProcessListener implements ItemListener {

	private final JPlantProcess form;

	JPlantProcessProcessListener(JPlantProcess form) {
		this.form = form;
	}

	public void itemStateChanged(ItemEvent e) {
		// A change of selection also fires a DESELECTED event for the old item; only SELECTED
		// passes, so processChanged runs once per change.
		if (e.getStateChange() == ItemEvent.SELECTED)
			JPlantProcess.processChanged(form);
	}
}
