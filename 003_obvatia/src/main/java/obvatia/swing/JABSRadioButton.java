/*
 * A plain JRadioButton subtype for the forms that adds nothing to JRadioButton.
 */
package obvatia.swing;

import javax.swing.JRadioButton;

/**
 * The radio button of the forms.
 */
public class JABSRadioButton extends JRadioButton {

    public JABSRadioButton() {
        super();
    }

    public JABSRadioButton(String text) {
        super(text);
    }
}
