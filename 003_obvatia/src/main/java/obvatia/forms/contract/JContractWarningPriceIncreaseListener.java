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
		JContract.access$700(contract, JContract.access$600(contract).isSelected());
	}
}
