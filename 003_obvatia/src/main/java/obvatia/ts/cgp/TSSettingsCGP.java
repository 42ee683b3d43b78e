/*
 * Holds constants and cannot be instantiated: menu buttons are 220 by 60 pixels, with an 18-point
 * bold Dialog font.
 */
package obvatia.ts.cgp;

import java.awt.Dimension;
import java.awt.Font;

/** Sizes and fonts of the touch-screen menu buttons. */
public final class TSSettingsCGP {
	public static final Dimension DIM_MENU_BUTTON = new Dimension(220, 60);
	public static final Font MENU_FONT = new Font("Dialog", Font.BOLD, 18);

	private TSSettingsCGP() {
	}
}
