/*
 * An abstract search field whose codeNotFound shows an error dialog with the field's not-found
 * message followed by the unknown code, titled with the field's title.
 */
package obvatia.swing;

import javax.swing.JOptionPane;

/**
 * A search field that accepts only codes of existing records: an unknown code is refused with the
 * field's not-found message and the field is emptied.
 */
public abstract class JABSExclusiveSearchField extends JABSSearchField {

    public JABSExclusiveSearchField() {
        super();
    }

    /** Tells the user the code is unknown. */
    protected void codeNotFound(String code) {
        JOptionPane.showMessageDialog(this, getErrorMessageNotFound() + " " + code, getTitle(),
                JOptionPane.ERROR_MESSAGE);
    }
}
