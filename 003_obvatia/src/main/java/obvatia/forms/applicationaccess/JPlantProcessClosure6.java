package obvatia.forms.applicationaccess;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * JPlantProcess's View log button: shows the log of the last run.
 */
class JPlantProcessClosure6 implements ActionListener {

	private final JPlantProcess form;

	JPlantProcessClosure6(JPlantProcess form) {
		this.form = form;
	}

	public void actionPerformed(ActionEvent e) {
		JPlantProcess.access$500(form);
	}
}
