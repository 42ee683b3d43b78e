/*
 * Forwards each press of the form's Start now button to JPlantProcess.startProcess, with the form
 * this listener belongs to.
 */
package obvatia.forms.applicationaccess;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * JPlantProcess's Start now button: starts the plant process at once on the server.
 */
class JPlantProcessStartNowListener implements ActionListener {

	private final JPlantProcess form;

	JPlantProcessStartNowListener(JPlantProcess form) {
		this.form = form;
	}

	public void actionPerformed(ActionEvent e) {
		JPlantProcess.startProcess(form);
	}
}
