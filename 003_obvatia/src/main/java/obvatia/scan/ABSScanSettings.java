/*
 * Shared constants for the scanning widgets: the ID code font, their preferred sizes, and the
 * colours for an accepted or a rejected scan. The private constructor keeps the class from being
 * instantiated.
 */
package obvatia.scan;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

/** Look of the scanning fields: their font, sizes and the colours for a good and a bad scan. */
public final class ABSScanSettings {
	public static final Font IDCODE_FONT = new Font("Dialog", Font.BOLD, 24);
	public static final Dimension IDCODE_DIMENSION = new Dimension(360, 40);
	public static final Dimension IDCODE_DIMENSION_1 = new Dimension(300, 36);
	public static final Dimension TODO_DIMENSION_1 = new Dimension(80, 36);
	public static final Color COLOR_OK = new Color(170, 240, 170);
	public static final Color COLOR_ERROR = new Color(250, 170, 170);

	private ABSScanSettings() {
	}
}
