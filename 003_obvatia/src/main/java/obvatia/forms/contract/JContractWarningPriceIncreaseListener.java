/*
 * On each change of the warn-before-increase check box, passes its selection state to
 * JContract.updateWarnCheckboxChanged together with the contract form, reading the box through
 * JContract's static getter.
 */
package obvatia.forms.contract;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** JContract's "warn me before the price increase" check box: the days field follows it. */
class JContractWarningPriceIncreaseListener implements ChangeListener {

	private final JContract contract;

	JContractWarningPriceIncreaseListener(JContract contract) {
		this.contract = contract;
	}

	public void stateChanged(ChangeEvent e) {
		JContract.updateWarnCheckboxChanged(contract, JContract.getCbWarningPriceIncrease(contract).isSelected());
	}
}
