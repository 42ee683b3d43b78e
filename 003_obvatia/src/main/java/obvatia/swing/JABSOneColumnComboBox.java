/*
 * A combo box whose model holds the strings of elementsText. The parallel array elements gives, at
 * the same index, the value behind each text. refresh rebuilds the model from elementsText, and
 * subclasses override it to fill both arrays first.
 */
package obvatia.swing;

import javax.swing.DefaultComboBoxModel;

/**
 * A combo box of plain texts: elementsText[i] is shown for the value elements[i]. A subclass fills
 * both arrays and the model in refresh().
 */
public class JABSOneColumnComboBox extends JABSComboBox {

    /**
     * Parallel to elementsText: the value at index i belongs to the text at index i.
     */
    protected Object[] elements;
    protected String[] elementsText;

    public JABSOneColumnComboBox() {
        super();
        // This runs during the superclass part of a subclass's construction, before the subclass's
        // own field initializers, so an overriding refresh sees those fields unset.
        refresh();
    }

    public JABSOneColumnComboBox(DefaultComboBoxModel model) {
        super();
        // This constructor uses the given model and does not call refresh.
        setModel(model);
    }

    /** Builds the model from elementsText. */
    protected void refresh() {
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        // Without texts the model stays empty.
        if (elementsText != null) {
            for (String text : elementsText) {
                model.addElement(text);
            }
        }
        setModel(model);
    }
}
