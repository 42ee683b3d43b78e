/*
 * Single-read ID code field, built with its base class's false flag and switched to the 20-point
 * bold touch-screen font.
 */
package obvatia.ts.UI;

import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.ts.newts.TSSettingsNewTS;

/** The ID code field of the touch screens: the single-read field, in the touch-screen font. */
public class JIDCodeFieldTS extends JIDCodeFieldNew {
	private static final long serialVersionUID = 1L;

	public JIDCodeFieldTS() {
		super(false);
		setFont(TSSettingsNewTS.LABEL_BOX2);
	}
}
