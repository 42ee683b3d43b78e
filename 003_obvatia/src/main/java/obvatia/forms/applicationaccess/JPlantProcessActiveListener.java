/*
 * Forwards each click on the form's Active check box to JPlantProcess.activeChanged, passing the
 * form it was made for.
 */
package obvatia.forms.applicationaccess;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * JPlantProcess's Active check box: only an active process can be started now.
 */
class JPlantProcessActiveListener implements ActionListener {

	private final JPlantProcess form;

	JPlantProcessActiveListener(JPlantProcess form) {
		this.form = form;
	}

	public void actionPerformed(ActionEvent e) {
		JPlantProcess.activeChanged(form);
	}
}
