/*
 * Forwards each action of the form's frequency combo box to JPlantProcess.frequencyChanged, with
 * the form this listener was built for.
 */
package obvatia.forms.applicationaccess;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * JPlantProcess's listener of the frequency combo box: the start time applies to daily and longer frequencies only.
 */
class JPlantProcessFrequencyListener implements ActionListener {

	private final JPlantProcess form;

	JPlantProcessFrequencyListener(JPlantProcess form) {
		this.form = form;
	}

	public void actionPerformed(ActionEvent e) {
		JPlantProcess.frequencyChanged(form);
	}
}
