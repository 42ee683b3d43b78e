/*
 * Holds look constants and cannot be instantiated: bold Dialog fonts of 20 and 36 points, and two
 * pale RGB colours, one green and one red.
 */
package obvatia.ts.newts;

import java.awt.Color;
import java.awt.Font;

/** Fonts and colours of the new touch-screen dialogs. */
public final class TSSettingsNewTS {
	public static final Font LABEL_BOX2 = new Font("Dialog", Font.BOLD, 20);
	public static final Font LABEL_HEADER_SCREEN = new Font("Dialog", Font.BOLD, 36);
	public static final Color COLOR_LIGHT_GREEN = new Color(170, 240, 170);
	public static final Color COLOR_LIGHT_RED = new Color(250, 170, 170);

	private TSSettingsNewTS() {
	}
}
