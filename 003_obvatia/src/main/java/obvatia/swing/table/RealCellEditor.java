/*
 * Edits decimal cells in a JABSRealTextField built with a length and a number of decimals. Editing
 * starts on one click, and an invalid entry keeps the editor open.
 */
package obvatia.swing.table;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;

import obvatia.swing.JABSRealTextField;

import java.awt.Component;

/**
 * Cell editor for decimal numbers, on a JABSRealTextField.
 */
public class RealCellEditor extends DefaultCellEditor {

    private final JABSRealTextField field;

    protected RealCellEditor(JABSRealTextField field) {
        super(field);
        this.field = field;
        setClickCountToStart(1);
    }

    public static RealCellEditor createRealCellEditor(int noOfChars, int fractionDigits) {
        return new RealCellEditor(new JABSRealTextField(noOfChars, fractionDigits));
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        super.getTableCellEditorComponent(table, value, isSelected, row, column);
        // Numbers are set as a double value; other values are shown as their text, or as empty
        // when null.
        if (value instanceof Number) {
            field.setValue(((Number) value).doubleValue());
        } else {
            field.setText(value == null ? "" : value.toString());
        }
        return field;
    }

    public Object getCellEditorValue() {
        // An empty field gives null rather than a number; otherwise the field's value is boxed as
        // a Double.
        return field.getText().trim().length() == 0 ? null : Double.valueOf(field.getValue());
    }

    public boolean stopCellEditing() {
        if (!field.isValueValid()) {
            // Returning false keeps the editor open on the invalid entry.
            return false;
        }
        return super.stopCellEditing();
    }
}
