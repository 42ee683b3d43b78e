/*
 * A label that uses the same font as the ID code field, taken from ABSScanSettings.
 */
package obvatia.scan;

import javax.swing.JLabel;

/** The caption of an ID code field, in the scanning font. */
public class JIDCodeLabel extends JLabel {
	public JIDCodeLabel() {
		setFont(ABSScanSettings.IDCODE_FONT);
	}
}
