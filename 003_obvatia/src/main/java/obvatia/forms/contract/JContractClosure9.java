package obvatia.forms.contract;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/** JContract's compliancy template: a template can be applied once one is chosen. */
class JContractClosure9 implements ItemListener {

	private final JContract contract;

	JContractClosure9(JContract contract) {
		this.contract = contract;
	}

	public void itemStateChanged(ItemEvent e) {
		JContract.access$900(contract).setEnabled(JContract.access$800(contract).getSelectedItem() != null);
	}
}
