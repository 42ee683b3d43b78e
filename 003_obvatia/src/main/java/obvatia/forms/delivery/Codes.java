/*
 * Holds the fixed foreground colours of the delivery grids as public constants: black for normal
 * text, and for each route stop state one colour for a plain row and one for a selected row.
 */
package obvatia.forms.delivery;

import java.awt.Color;

/**
 * The colours of the delivery grids: the text of a route stop by its state (active now, inactive, or
 * active from a later date), plain and in a selected row.
 */
public final class Codes {

	public static final Color COLOR_NORMAL_FG = Color.BLACK;
	public static final Color COLOR_ACTIVE_FG = new Color(0, 128, 0);
	public static final Color COLOR_ACTIVE_SELECTED_FG = new Color(144, 238, 144);
	public static final Color COLOR_INACTIVE_FG = Color.GRAY;
	public static final Color COLOR_INACTIVE_SELECTED_FG = Color.LIGHT_GRAY;
	public static final Color COLOR_UPCOMING_FG = Color.BLUE;
	public static final Color COLOR_UPCOMING_SELECTED_FG = new Color(173, 216, 230);

	/**
	 * The constructor is private and nothing in the class calls it, so Codes is never instantiated
	 * and serves only its constants.
	 */
	private Codes() {
	}
}
