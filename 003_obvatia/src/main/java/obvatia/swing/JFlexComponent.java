/*
 * Keeps a list of flex-field definitions (property name plus caption), turns them into a panel of
 * labelled text fields, and copies values between those fields and a record. The copying goes by
 * reflection through get and set methods named after each property. Definitions must be added
 * before initialize, which builds the fields. The map and validate methods only act on fields
 * built by the last initialize call, matched to definitions by index.
 */
package obvatia.swing;

import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import obvatia.bl.PersistentObject;

/**
 * The user-defined extra fields ("flex fields") of a table on a form. A flex field is a label and a
 * text field for one String property of the record (read and written through its getter and
 * setter); the fields are defined with addField. The project defines none of its own, so a form
 * shows only the fields added to it.
 */
public class JFlexComponent {

    private final String tableName;
    private final JABSPresentationObject owner;
    private final List<String> properties = new ArrayList<String>();
    private final List<String> captions = new ArrayList<String>();
    private final List<JABSStringTextField> fields = new ArrayList<JABSStringTextField>();

    public JFlexComponent(String tableName, JABSPresentationObject owner) {
        this.tableName = tableName;
        this.owner = owner;
    }

    public String getTableName() {
        return tableName;
    }

    /** Defines a flex field: its property name and its caption. */
    public void addField(String property, String caption) {
        properties.add(property);
        captions.add(caption);
    }

    /** Builds the panel of the flex fields. */
    public JPanel initialize() {
        ABSGridBagPanel panel = new ABSGridBagPanel();
        // Clearing the field list lets initialize be called again without leaving stale fields
        // behind.
        fields.clear();
        for (int i = 0; i < properties.size(); i++) {
            JABSStringTextField field = new JABSStringTextField();
            field.setNoOfChars(60);
            // Without an owner the fields stay editable; with one, only full access allows
            // editing.
            field.setEditable(owner == null || owner.getAccessLevel() == JABSPresentationObjectGeneric.ACCESS_FULL);
            fields.add(field);
            JLabel label = new JLabel(captions.get(i));
            label.setLabelFor(field);
            panel.addComponent(label, i + 1, 1);
            panel.addFilledComponent(field, i + 1, 2, 1, 1, GridBagConstraints.HORIZONTAL);
        }
        return panel;
    }

    private static String accessor(String prefix, String property) {
        // Example: prefix "get" and property "name" give "getName". An empty property makes
        // charAt(0) throw.
        return prefix + Character.toUpperCase(property.charAt(0)) + property.substring(1);
    }

    /** Shows the record's flex properties. */
    public void mapObjectToScreen(PersistentObject po) {
        for (int i = 0; i < fields.size(); i++) {
            Object v = null;
            // A null record blanks every field; a null property value shows as an empty string.
            if (po != null) {
                try {
                    v = po.getClass().getMethod(accessor("get", properties.get(i))).invoke(po);
                } catch (Exception e) {
                    // A missing or failing getter is rethrown unchecked, naming the property and
                    // the table.
                    throw new IllegalStateException("flex field " + properties.get(i) + " of " + tableName, e);
                }
            }
            fields.get(i).setText(v == null ? "" : v.toString());
        }
    }

    /** Puts the typed flex values into the record's properties. */
    public void mapScreenToObject(PersistentObject po) {
        if (po == null) {
            return;
        }
        for (int i = 0; i < fields.size(); i++) {
            try {
                // The setter must be public and take exactly one String parameter, otherwise
                // getMethod throws and the error is wrapped as above.
                po.getClass().getMethod(accessor("set", properties.get(i)), String.class).invoke(po, fields.get(i).getText());
            } catch (Exception e) {
                throw new IllegalStateException("flex field " + properties.get(i) + " of " + tableName, e);
            }
        }
    }

    /** True when every flex field holds a valid value. */
    public boolean validateObject() {
        for (JABSStringTextField f : fields) {
            // The first invalid field receives the focus and the check stops there.
            if (!f.isValueValid()) {
                f.requestFocusInWindow();
                return false;
            }
        }
        return true;
    }
}
