/*
 * Picks one button size and font for the scanning screens from the screen width, once, and hands
 * the same instance to every caller. Widths under 1280 get 150x50 with 13-point bold Arial, widths
 * under 1920 get 200x60 with 16-point, and wider screens get 260x70 with 20-point.
 */
package obvatia.scan.multiread.view.scanbuttons;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/** The size and font of the buttons of the scanning screens, by the width of the screen. */
public final class ScanButtonsDimensionsFactory {

	/** A button size with its font. */
	public static final class ScanButtonsDimension {
		private final Dimension dimension;
		private final Font font;

		ScanButtonsDimension(Dimension dimension, Font font) {
			this.dimension = dimension;
			this.font = font;
		}

		public Dimension getScanButtonsDimension() {
			return dimension;
		}

		public Font getScanButtonsFont() {
			return font;
		}
	}

	private static ScanButtonsDimension dimension;

	private ScanButtonsDimensionsFactory() {
	}

	public static synchronized ScanButtonsDimension getScanButtonsDimension() {
		if (dimension == null) {
			// Without a display the width counts as 1280, which gives the middle size; a
			// 1366-pixel screen also falls in that middle tier. The result is computed once under
			// the lock, so a later change of screen is not picked up.
			int width = GraphicsEnvironment.isHeadless() ? 1280 : Toolkit.getDefaultToolkit().getScreenSize().width;
			if (width < 1280)
				dimension = new ScanButtonsDimension(new Dimension(150, 50), new Font("Arial", Font.BOLD, 13));
			else if (width < 1920)
				dimension = new ScanButtonsDimension(new Dimension(200, 60), new Font("Arial", Font.BOLD, 16));
			else
				dimension = new ScanButtonsDimension(new Dimension(260, 70), new Font("Arial", Font.BOLD, 20));
		}
		return dimension;
	}
}
