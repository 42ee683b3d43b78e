/*
 * A plain JLabel subtype for form labels that adds nothing to JLabel.
 */
package obvatia.swing;

import javax.swing.JLabel;

/**
 * The label of the forms.
 */
public class JABSLabel extends JLabel {

    public JABSLabel() {
        super();
    }

    public JABSLabel(String text) {
        super(text);
    }
}
