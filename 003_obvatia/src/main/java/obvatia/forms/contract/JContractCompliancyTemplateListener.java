/*
 * Keeps a JContract's apply-template button enabled only while its template combo box has a
 * selected item, checked again on every item change.
 */
package obvatia.forms.contract;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/** JContract's compliancy template: a template can be applied once one is chosen. */
class JContractCompliancyTemplateListener implements ItemListener {

	private final JContract contract;

	JContractCompliancyTemplateListener(JContract contract) {
		this.contract = contract;
	}

	public void itemStateChanged(ItemEvent e) {
		JContract.getBtnApplyTemplate(contract).setEnabled(JContract.getCmbTemplate(contract).getSelectedItem() != null);
	}
}
