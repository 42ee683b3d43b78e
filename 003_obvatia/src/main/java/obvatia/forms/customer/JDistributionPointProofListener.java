/*
 * Re-checks the proof barcode through JDistributionPoint on every click of the proof box.
 */
package obvatia.forms.customer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Proof of visit switched on or off: the barcode field follows (a new barcode is derived). */
class JDistributionPointProofListener implements ActionListener {

	private final JDistributionPoint form;

	JDistributionPointProofListener(JDistributionPoint form) {
		this.form = form;
	}

	public void actionPerformed(ActionEvent e) {
		// When the action fires, isSelected already holds the box's new state, so a tick passes
		// true.
		JDistributionPoint.checkProofBarcode(form, JDistributionPoint.getCbProof(form).isSelected(), null);
	}
}
