/*
 * A Swing action for the continuous inscan panel's reset-totals button. It reaches the button and
 * the reset through package-visible static methods of ContinuousInscanReadingMultiReadPanel.
 */
package obvatia.scan.multiread.view;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** The reset-totals action of the continuous inscan panel: it runs while its button is enabled. */
class ContinuousInscanReadingMultiReadPanelResetTotalsAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final ContinuousInscanReadingMultiReadPanel panel;

	ContinuousInscanReadingMultiReadPanelResetTotalsAction(ContinuousInscanReadingMultiReadPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Checking the button's state stops the action from resetting when it is fired some other
		// way while the button is disabled.
		if (ContinuousInscanReadingMultiReadPanel.getBtnResetTotals(panel).isEnabled())
			ContinuousInscanReadingMultiReadPanel.actionPerformedResetTotals(panel);
	}
}
