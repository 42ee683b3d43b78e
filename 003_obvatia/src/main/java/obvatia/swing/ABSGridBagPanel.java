/*
 * Wraps GridBagLayout so forms can place a component with just a row and a column, plus an
 * optional span, anchor, fill and weights. Every overload ends in the nine-argument addComponent,
 * which builds the constraints and adds the component. The size constants give forms standard
 * preferred sizes for fields, all 20 pixels high.
 */
package obvatia.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * The panel that the data-entry forms lay out their fields on: a GridBagLayout addressed by row and
 * column (both from 1), with the standard field widths.
 */
public class ABSGridBagPanel extends JPanel {

    public static final Dimension TINY_FIELD = new Dimension(40, 20);
    public static final Dimension TINY_3_FIELD = new Dimension(60, 20);
    public static final Dimension SHORT_FIELD = new Dimension(80, 20);
    public static final Dimension SHORT_2_FIELD = new Dimension(100, 20);
    public static final Dimension SHORT_4_FIELD = new Dimension(120, 20);
    public static final Dimension DATE_FIELD = new Dimension(110, 20);
    public static final Dimension MEDIUM_FIELD = new Dimension(140, 20);
    public static final Dimension MEDIUM_2_FIELD = new Dimension(160, 20);
    public static final Dimension MEDIUM_4_FIELD = new Dimension(180, 20);
    public static final Dimension LONG_FIELD = new Dimension(220, 20);
    public static final Dimension LONG_2_FIELD = new Dimension(260, 20);
    public static final Dimension LONG_3_FIELD = new Dimension(320, 20);
    public static final Dimension DUMMY_FIELD = new Dimension(0, 0);

    /**
     * Every cell gets a 2-pixel gap above and below and 4 pixels on the left and right.
     */
    protected static final Insets INSETS = new Insets(2, 4, 2, 4);

    public ABSGridBagPanel() {
        super(new GridBagLayout());
    }

    public void addComponent(Component comp, int row, int col) {
        addComponent(comp, row, col, 1, 1);
    }

    public void addComponent(Component comp, int row, int col, int width, int height) {
        // The defaults are left-aligned, no stretching and no share of extra space, so the
        // component keeps its preferred size.
        addComponent(comp, row, col, width, height, GridBagConstraints.WEST, GridBagConstraints.NONE, 0.0, 0.0);
    }

    public void addComponent(Component comp, int row, int col, int width, int height, int anchor, int fill,
            double weightx, double weighty) {
        GridBagConstraints c = new GridBagConstraints();
        // Row maps to gridy and column to gridx; the arguments come row first, the reverse of x,y.
        c.gridy = row;
        c.gridx = col;
        c.gridwidth = width;
        c.gridheight = height;
        c.anchor = anchor;
        c.fill = fill;
        c.weightx = weightx;
        c.weighty = weighty;
        c.insets = INSETS;
        add(comp, c);
    }

    /** Adds a component that grows horizontally with the panel. */
    public void addFilledComponent(Component comp, int row, int col) {
        addFilledComponent(comp, row, col, 1, 1, GridBagConstraints.HORIZONTAL);
    }

    /** Adds a component that spans the given columns and grows horizontally with the panel. */
    public void addFilledComponent(Component comp, int row, int col, int width) {
        addFilledComponent(comp, row, col, width, 1, GridBagConstraints.HORIZONTAL);
    }

    /** Adds a component that grows with the panel in the given direction (a GridBagConstraints fill). */
    public void addFilledComponent(Component comp, int row, int col, int width, int height, int fill) {
        // A direction that stretches also gets a weight of 1 on that axis, so extra space goes to
        // it. BOTH gives 1.0 and 1.0, HORIZONTAL gives 1.0 and 0.0, and NONE gives 0.0 and 0.0.
        // Without the weight, the fill would reach only the column's width, not the panel's.
        double wx = (fill == GridBagConstraints.HORIZONTAL || fill == GridBagConstraints.BOTH) ? 1.0 : 0.0;
        double wy = (fill == GridBagConstraints.VERTICAL || fill == GridBagConstraints.BOTH) ? 1.0 : 0.0;
        addComponent(comp, row, col, width, height, GridBagConstraints.WEST, fill, wx, wy);
    }

    /** Adds a component placed at the given side of its cell (a GridBagConstraints anchor). */
    public void addAnchoredComponent(Component comp, int row, int col, int anchor) {
        addAnchoredComponent(comp, row, col, 1, 1, anchor);
    }

    public void addAnchoredComponent(Component comp, int row, int col, int width, int height, int anchor) {
        // The component is never stretched, so only the anchor decides where it sits when the cell
        // is larger than the component.
        addComponent(comp, row, col, width, height, anchor, GridBagConstraints.NONE, 0.0, 0.0);
    }
}
