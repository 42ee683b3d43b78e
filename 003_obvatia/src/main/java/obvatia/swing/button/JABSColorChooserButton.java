/*
 * Shows a colour as the button's background, and a click opens a JColorChooser that starts on the
 * current colour. Every change goes through setColor, which fires a "color" property change to the
 * listeners added with addChangeColorListener. The hexadecimal methods convert the colour to and
 * from "#RRGGBB" text.
 */
package obvatia.swing.button;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeListener;

import javax.swing.JColorChooser;

import obvatia.util.ABSResourceBundle;

/**
 * A button that shows a colour and lets the user choose another one.
 */
public class JABSColorChooserButton extends JABSButton {

    private Color color;
    private final Component parent;

    public JABSColorChooserButton(boolean toolbarButton, Color color, Component parent) {
        super(toolbarButton);
        this.parent = parent;
        setText(" ");
        setColor(color);
        addActionListener(e -> {
            // A cancelled dialog returns null, and the current colour is then kept.
            Color chosen = JColorChooser.showDialog(this.parent,
                    ABSResourceBundle.getBundle("JABSButton_Res").getString("titleChooseColor"), getColor());
            if (chosen != null) {
                setColor(chosen);
            }
        });
    }

    public Color getColor() {
        return color;
    }

    /** The listener hears each change of the colour (property "color"). */
    public void addChangeColorListener(PropertyChangeListener listener) {
        addPropertyChangeListener("color", listener);
    }

    public void setColor(Color color) {
        Color old = this.color;
        this.color = color;
        // No event is fired when the old and new colour are equal, null to null included.
        firePropertyChange("color", old, color);
        setBackground(color);
        // The background is painted only while there is a colour.
        setOpaque(color != null);
    }

    /** Sets the colour from "#RRGGBB" (or "RRGGBB"); an empty value leaves no colour. */
    public void setHexadecimalColor(String hex) {
        if (hex == null || hex.trim().length() == 0) {
            setColor(null);
            return;
        }
        String h = hex.trim().startsWith("#") ? hex.trim().substring(1) : hex.trim();
        // For example, "#1A2B3C" becomes Color(26, 43, 60), while text that is not hexadecimal
        // throws NumberFormatException.
        setColor(new Color(Integer.parseInt(h, 16)));
    }

    /** The colour as "#RRGGBB" (null when there is none). */
    public String getHexadecimalColor() {
        // Alpha is dropped and each channel is padded to two digits, so Color(10, 0, 255) gives
        // "#0A00FF".
        return color == null ? null : String.format("#%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
    }
}
