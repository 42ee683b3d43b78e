package obvatia.swing;

import javax.swing.DefaultComboBoxModel;

/**
 * A combo box of plain texts: elementsText[i] is shown for the value elements[i]. A subclass fills
 * both arrays and the model in refresh().
 */
public class JABSOneColumnComboBox extends JABSComboBox {

    protected Object[] elements;
    protected String[] elementsText;

    public JABSOneColumnComboBox() {
        super();
        refresh();
    }

    public JABSOneColumnComboBox(DefaultComboBoxModel model) {
        super();
        setModel(model);
    }

    /** Builds the model from elementsText. */
    protected void refresh() {
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        if (elementsText != null) {
            for (String text : elementsText) {
                model.addElement(text);
            }
        }
        setModel(model);
    }

    /** The value of the selected text (null when nothing is selected). */
    public Object getSelectedElement() {
        int i = getSelectedIndex();
        return (elements == null || i < 0 || i >= elements.length) ? null : elements[i];
    }

    /** Selects the text of this value. */
    public void setSelectedElement(Object value) {
        if (elements != null) {
            for (int i = 0; i < elements.length; i++) {
                if (elements[i] == null ? value == null : elements[i].equals(value)) {
                    setSelectedIndex(i);
                    return;
                }
            }
        }
        setSelectedIndex(-1);
    }
}
