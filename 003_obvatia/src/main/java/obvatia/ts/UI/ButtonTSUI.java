/*
 * JButton that never paints a focus ring; when big is set it also gets 10-pixel top and bottom
 * margins and 20-pixel side margins.
 */
package obvatia.ts.UI;

import javax.swing.JButton;
import java.awt.Insets;

/** A large touch-screen button; a big one has room around its text for a finger. */
public class ButtonTSUI extends JButton {
	public ButtonTSUI(String text, boolean big) {
		super(text);
		setFocusPainted(false);
		if (big) {
			setMargin(new Insets(10, 20, 10, 20));
		}
	}
}
