/*
 * JIDCodeField made with its default constructor and given the 20-point bold touch-screen font;
 * nothing else about it changes.
 */
package obvatia.ts.UI;

import obvatia.scan.JIDCodeField;
import obvatia.ts.newts.TSSettingsNewTS;

/** The ID code field of the touch screens that open and close the scanners' ports themselves. */
public class JIDCodeFieldUI extends JIDCodeField {
	private static final long serialVersionUID = 1L;

	public JIDCodeFieldUI() {
		setFont(TSSettingsNewTS.LABEL_BOX2);
	}
}
