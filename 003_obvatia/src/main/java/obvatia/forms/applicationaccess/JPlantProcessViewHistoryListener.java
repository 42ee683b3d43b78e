/*
 * Forwards each press of the form's View history button to JPlantProcess.viewExecutionHistory,
 * with the form the listener was made for.
 */
package obvatia.forms.applicationaccess;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * JPlantProcess's View history button: shows the runs of the plant process.
 */
class JPlantProcessViewHistoryListener implements ActionListener {

	private final JPlantProcess form;

	JPlantProcessViewHistoryListener(JPlantProcess form) {
		this.form = form;
	}

	public void actionPerformed(ActionEvent e) {
		JPlantProcess.viewExecutionHistory(form);
	}
}
