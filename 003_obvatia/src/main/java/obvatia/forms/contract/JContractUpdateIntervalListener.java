/*
 * On each change of the update-every spinner, enables the warn-before-increase check box only when
 * the interval is above 0 and the form is in add or modify mode; for example, 0 months disables
 * it.
 */
package obvatia.forms.contract;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** JContract's "update every" months: a warning before the increase needs an interval above 0. */
class JContractUpdateIntervalListener implements ChangeListener {

	private final JContract contract;

	JContractUpdateIntervalListener(JContract contract) {
		this.contract = contract;
	}

	public void stateChanged(ChangeEvent e) {
		JContract.getCbWarningPriceIncrease(contract).setEnabled(JContract.getSpUpdateEvery(contract).getIntValue() > 0 && contract.isAddOrModifyMode());
	}
}
