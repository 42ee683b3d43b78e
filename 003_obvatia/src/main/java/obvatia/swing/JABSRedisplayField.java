/*
 * These are read-only text fields that join a record's code and description into one text. They
 * can also tint the background for inactive records, or enable a dependent component only while a
 * code is shown. Both three-argument setText overloads first delegate to the two-argument one,
 * which builds the joined text.
 */
package obvatia.swing;

import java.awt.Component;

import javax.swing.UIManager;

/**
 * A read-only field that shows a value of the record (a name, a code) next to the fields that edit it.
 */
public class JABSRedisplayField extends JABSTextField {

    public JABSRedisplayField() {
        super();
        // The field is neither editable nor focusable, so tabbing passes over it.
        setEditable(false);
        setFocusable(false);
    }

    public JABSRedisplayField(int columns) {
        super(columns);
        setEditable(false);
        setFocusable(false);
    }

    /** Shows the field in the colour of inactive records (or back in its own). */
    public void setDisplayInactiveHighlighted(boolean inactive) {
        // Passing false sets the look and feel's inactive text-field background again.
        setBackground(inactive ? ABSSettings.COLOR_INACTIVE : UIManager.getColor("TextField.inactiveBackground"));
    }

    /** Shows a code and its description, in the inactive colour when the record is inactive. */
    public void setText(String code, String description, boolean displayInactive) {
        setText(code, description);
        setDisplayInactiveHighlighted(displayInactive);
    }

    /**
     * Shows a code and its description; the component that depends on the record shown (e.g. the
     * cost centres of a customer) is enabled only while a record is shown.
     */
    public void setText(String code, String description, Component dependent) {
        setText(code, description);
        if (dependent != null) {
            // An empty or null code disables the dependent component even when a description is
            // shown.
            dependent.setEnabled(code != null && code.length() > 0);
        }
    }

    /** Shows a code and its description ("code - description"). */
    public void setText(String code, String description) {
        boolean hasCode = code != null && code.length() > 0;
        boolean hasDescription = description != null && description.length() > 0;
        // Empty strings count as absent. For example, ("C01", "Main") gives "C01 - Main", ("C01",
        // "") gives "C01", (null, "Main") gives "Main", and two empties give "".
        setText(hasCode && hasDescription ? code + " - " + description : hasCode ? code : hasDescription ? description : "");
    }
}
