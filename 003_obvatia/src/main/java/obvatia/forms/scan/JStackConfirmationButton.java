/*
 * A button that shows the given text and never takes keyboard focus, so clicking it leaves the
 * focus where it was.
 */
package obvatia.forms.scan;

import javax.swing.JButton;

/** The large button of the stack check with which the user confirms a stack. */
public class JStackConfirmationButton extends JButton {

	private static final long serialVersionUID = 1L;

	public JStackConfirmationButton(String text) {
		super(text);
		setFocusable(false);
	}
}
