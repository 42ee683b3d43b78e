package obvatia.forms.applicationaccess;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * JPlantProcess's Active check box: only an active process can be started now.
 */
class JPlantProcessClosure5 implements ActionListener {

	private final JPlantProcess form;

	JPlantProcessClosure5(JPlantProcess form) {
		this.form = form;
	}

	public void actionPerformed(ActionEvent e) {
		JPlantProcess.access$400(form);
	}
}
