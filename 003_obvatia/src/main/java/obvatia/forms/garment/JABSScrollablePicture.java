/*
 * A left- and top-aligned JLabel that shows an icon at its natural size inside a scroll pane.
 * Because it never tracks the viewport's width or height, the pane scrolls a picture larger than
 * itself instead of squeezing it.
 */
package obvatia.forms.garment;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * A picture in a scroll pane: a label showing the icon at its own size, scrolled by the pane.
 */
public class JABSScrollablePicture extends JLabel implements Scrollable {

	private static final long serialVersionUID = 1L;

	public JABSScrollablePicture(Icon icon) {
		super(icon);
		setHorizontalAlignment(SwingConstants.LEFT);
		setVerticalAlignment(SwingConstants.TOP);
	}

	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		// The arrow buttons scroll 10 pixels at a time in both directions.
		return 10;
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		// A page scroll moves the visible extent minus 10 pixels; a 300-pixel-high view moves 290,
		// keeping a 10-pixel overlap.
		return orientation == SwingConstants.HORIZONTAL ? visibleRect.width - 10 : visibleRect.height - 10;
	}

	public boolean getScrollableTracksViewportWidth() {
		return false;
	}

	public boolean getScrollableTracksViewportHeight() {
		return false;
	}
}
