/*
 * Edits whole-number cells in a JABSNumberTextField that the factory methods set up with length
 * and range limits. Editing starts on one click, and an invalid entry keeps the editor from
 * closing.
 */
package obvatia.swing.table;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;

import obvatia.swing.JABSNumberTextField;

import java.awt.Component;

/**
 * Cell editor for whole numbers, on a JABSNumberTextField.
 */
public class NumberCellEditor extends DefaultCellEditor {

    private final JABSNumberTextField field;

    protected NumberCellEditor(JABSNumberTextField field) {
        super(field);
        this.field = field;
        setClickCountToStart(1);
    }

    public static NumberCellEditor createNumberCellEditor(int noOfChars) {
        // The defaults are: nullable, no minimum set, a null maximum, and negative values not
        // excluded.
        return createNumberCellEditor(noOfChars, false, null, null, false);
    }

    public static NumberCellEditor createNumberCellEditor(int noOfChars, boolean notNull, Long minValue,
            Long maxValue, boolean positive) {
        JABSNumberTextField field = new JABSNumberTextField();
        field.setNoOfChars(noOfChars);
        field.setNotNull(notNull);
        // A null minimum leaves the field's own minimum unchanged, while the maximum is passed on
        // even when it is null.
        if (minValue != null) {
            field.setMinValue(minValue.longValue());
        }
        field.setMaxValue(maxValue);
        field.setPositive(positive);
        return new NumberCellEditor(field);
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        super.getTableCellEditorComponent(table, value, isSelected, row, column);
        // The field shows the value's text, or nothing when the value is null.
        field.setText(value == null ? "" : value.toString());
        return field;
    }

    /** The value as an Integer (null for an empty field); an invalid entry keeps the editor open. */
    public Object getCellEditorValue() {
        Long value = field.getLongValue();
        // The field's long is narrowed to int, so values outside the int range wrap; for example,
        // 2147483648 becomes -2147483648.
        return value == null ? null : Integer.valueOf(value.intValue());
    }

    public boolean stopCellEditing() {
        if (!field.isValueValid()) {
            return false;
        }
        return super.stopCellEditing();
    }
}
