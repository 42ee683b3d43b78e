/*
 * Draws a section title: a JLabel in the centre of a BorderLayout panel, with a left-aligned
 * FlowLayout panel on its west side that callers fill with their own components through
 * getWestPanel. The panel is not opaque. Its paintComponent paints a horizontal gradient first and
 * then lets Swing paint the children, so the text and the west components sit on a band that fades
 * into the parent's background.
 */
package obvatia.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The title bar of a section: its text on a background that fades out to the right. Other
 * components can be put on its west side (getWestPanel) or on its east side.
 */
public class JABSFaddingLabel extends JPanel {

    private final JLabel label = new JLabel();
    private final JPanel westPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));

    public JABSFaddingLabel() {
        super(new BorderLayout());
        // Not opaque, so super.paintComponent does not fill the background over the gradient
        // painted just before it.
        setOpaque(false);
        westPanel.setOpaque(false);
        label.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        // A font set in UIManager under FaddingLabel.font takes precedence; without one, the
        // label's own default font is made bold.
        Font f = UIManager.getFont("FaddingLabel.font");
        if (f != null) {
            label.setFont(f);
        } else {
            label.setFont(label.getFont().deriveFont(Font.BOLD));
        }
        add(westPanel, BorderLayout.WEST);
        add(label, BorderLayout.CENTER);
    }

    public JABSFaddingLabel(String text, Font font) {
        this();
        setText(text);
        if (font != null) {
            label.setFont(font);
        }
    }

    public void setText(String text) {
        label.setText(text);
    }

    public String getText() {
        return label.getText();
    }

    public void setFont(Font font) {
        super.setFont(font);
        // The JPanel constructor already calls setFont while it installs look-and-feel defaults,
        // which happens before this class's field initializers run, so label can still be null
        // here.
        if (label != null) {
            label.setFont(font);
        }
    }

    public JPanel getWestPanel() {
        return westPanel;
    }

    protected void paintComponent(Graphics g) {
        Color from = UIManager.getColor("FaddingLabel.background");
        if (from == null) {
            from = new Color(200, 215, 235);
        }
        // Paints on a copy of the Graphics so the gradient paint does not stay set when the
        // children are painted with g afterwards; the copy is disposed at once.
        Graphics2D g2 = (Graphics2D) g.create();
        // The gradient runs across the full width: the start colour at x 0 and the parent's
        // background at the right edge (white when there is no parent), so the band dissolves into
        // whatever is behind it.
        g2.setPaint(new GradientPaint(0, 0, from, getWidth(), 0, getParent() != null ? getParent().getBackground() : Color.WHITE));
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.dispose();
        super.paintComponent(g);
    }
}
