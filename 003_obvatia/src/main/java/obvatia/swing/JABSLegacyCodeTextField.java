/*
 * A JABSStringTextField with noOfChars set to 30 that keeps an optional label tied to it. The
 * label is registered as labelling this field, and it is shown or hidden whenever the field is.
 */
package obvatia.swing;

import javax.swing.JLabel;

/**
 * Text field for the code that a record had in the system it was taken over from; its label is
 * shown and hidden with it.
 */
public class JABSLegacyCodeTextField extends JABSStringTextField {

    private final JLabel label;

    public JABSLegacyCodeTextField(JLabel label) {
        super();
        this.label = label;
        setNoOfChars(30);
        if (label != null) {
            label.setLabelFor(this);
        }
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // The label may be null; in that case only the field itself changes visibility.
        if (label != null) {
            label.setVisible(visible);
        }
    }
}
