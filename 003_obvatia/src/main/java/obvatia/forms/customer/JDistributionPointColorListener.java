/*
 * Paints the colour field with the colour just picked in the chooser and flags the distribution
 * point form as changed.
 */
package obvatia.forms.customer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/** The label colour chosen: shown behind the colour field, and the point counts as changed. */
class JDistributionPointColorListener implements PropertyChangeListener {

	private final JDistributionPoint form;

	JDistributionPointColorListener(JDistributionPoint form) {
		this.form = form;
	}

	public void propertyChange(PropertyChangeEvent e) {
		// The chooser's colour is read when the event fires, so the field always matches the last
		// pick.
		form.txtColor.setBackground(form.btnColorChooser.getColor());
		form.setSomethingChanged(true);
	}
}
