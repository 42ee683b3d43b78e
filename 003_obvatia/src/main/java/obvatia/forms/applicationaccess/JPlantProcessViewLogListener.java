/*
 * Forwards each press of the form's View log button to JPlantProcess.actionViewLog, with the form
 * the listener was made for.
 */
package obvatia.forms.applicationaccess;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * JPlantProcess's View log button: shows the log of the last run.
 */
class JPlantProcessViewLogListener implements ActionListener {

	private final JPlantProcess form;

	JPlantProcessViewLogListener(JPlantProcess form) {
		this.form = form;
	}

	public void actionPerformed(ActionEvent e) {
		JPlantProcess.actionViewLog(form);
	}
}
