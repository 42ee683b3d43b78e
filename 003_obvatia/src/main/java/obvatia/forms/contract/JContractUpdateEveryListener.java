/*
 * On every change event of JContract's update-every check box, passes the box's current selection,
 * read through JContract's static getter, to the contract form's updatePriceCheckboxChnaged.
 */
package obvatia.forms.contract;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** JContract's "update every" check box: turns the periodic price update on or off. */
class JContractUpdateEveryListener implements ChangeListener {

	private final JContract contract;

	JContractUpdateEveryListener(JContract contract) {
		this.contract = contract;
	}

	public void stateChanged(ChangeEvent e) {
		contract.updatePriceCheckboxChnaged(JContract.getCbUpdateEvery(contract).isSelected());
	}
}
