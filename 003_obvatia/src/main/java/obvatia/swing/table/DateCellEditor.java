/*
 * Edits date cells in a shared JABSDateField. It loads the cell's date into the field, returns the
 * field's value as a java.sql.Date, and refuses to stop editing while the field holds an invalid
 * entry.
 */
package obvatia.swing.table;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import obvatia.swing.JABSDateField;

/**
 * Cell editor for java.sql.Date cells, on a JABSDateField.
 */
public class DateCellEditor extends AbstractCellEditor implements TableCellEditor {

    private final JABSDateField dateField;

    public DateCellEditor(JABSDateField dateField) {
        this.dateField = dateField;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
            int column) {
        // Any java.util.Date, SQL dates and timestamps included, is copied by its milliseconds;
        // any other value clears the field.
        dateField.setDate(value instanceof java.util.Date ? new java.sql.Date(((java.util.Date) value).getTime()) : null);
        return dateField;
    }

    public Object getCellEditorValue() {
        return dateField.getSQLDate();
    }

    public boolean stopCellEditing() {
        if (!dateField.isValueValid()) {
            // Returning false keeps the editor open on the invalid date.
            return false;
        }
        return super.stopCellEditing();
    }
}
