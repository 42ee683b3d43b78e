/*
 * A check box field for forms that keeps a mandatory flag for the ABSDataEntryField contract.
 * Since isFilled is always true, the flag never makes the box count as empty.
 */
package obvatia.swing;

import javax.swing.JCheckBox;

/**
 * The check box of the forms. A check box always holds a value, so a mandatory one is always filled.
 */
public class JABSCheckBox extends JCheckBox implements ABSDataEntryField {

    private boolean notNull;

    public JABSCheckBox() {
        super();
    }

    public JABSCheckBox(String text) {
        super(text);
    }

    public boolean isNotNull() {
        return notNull;
    }

    public void setNotNull(boolean notNull) {
        this.notNull = notNull;
    }

    public boolean isFilled() {
        return true;
    }
}
