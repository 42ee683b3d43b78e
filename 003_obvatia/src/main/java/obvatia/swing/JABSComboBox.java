/*
 * A combo box backed by an IABSTableModel. TableComboModel adapts the table model's rows to the
 * ComboBoxModel calls, listens to its table changes and keeps the selection mapped onto the
 * current rows by id. The combo can add one extra record that the list lacks and track it in
 * extraObject, draw it in the inactive colour and, when unavailableSelectable is false, drop it
 * once another item is selected. Every selection, enable or mandatory change ends in
 * refreshBackground. With the no-argument constructor there is no table model, and most methods
 * fall back to plain JComboBox behaviour.
 */
package obvatia.swing;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import obvatia.bl.PersistentObject;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.TableModelConstraintException;
import obvatia.util.ExceptionHandler;

/**
 * A combo box whose items are the rows of an IABSTableModel: the selected item is the row's object,
 * shown as its first columns ("code - description"). Selecting a record selects the row with the
 * same id. A mandatory combo box is coloured while nothing is selected.
 */
public class JABSComboBox extends JComboBox implements ABSDataEntryField {

    /**
     * The combo box model over the rows of a table model; it is a table model too, which hands every call on to the
     * one it wraps, so a form can read and replace the combo's rows through its model (getDataArray, setDataArray).
     */
    public static class TableComboModel extends ABSPOTableModel implements ComboBoxModel, TableModelListener {
        private final IABSTableModel tableModel;
        /**
         * The selection is held here, apart from the rows, so it can point at a record the rows no
         * longer contain until tableChanged re-maps it.
         */
        private Object selected;

        public TableComboModel(IABSTableModel tableModel) {
            this.tableModel = tableModel;
            // Registering itself means every change to the wrapped rows reaches tableChanged.
            tableModel.addTableModelListener(this);
        }

        public IABSTableModel getTableModel() {
            return tableModel;
        }

        public int getSize() {
            return tableModel.getRowCount();
        }

        public Object getElementAt(int index) {
            return tableModel.getObjectAt(index);
        }

        public Object getSelectedItem() {
            return selected;
        }

        public void setSelectedItem(Object item) {
            selected = item;
            // An index pair of -1, -1 is the Swing way of saying the selection changed rather than
            // the rows.
            fireContentsChanged(-1, -1);
        }

        public int indexOf(Object item) {
            // The first match wins: identity or equals, else two PersistentObjects with the same
            // getID whose classes are related. Example: a subclass record with id 5 matches a
            // base-class row with id 5, but two unrelated classes that both use id 5 do not.
            for (int i = 0; i < getSize(); i++) {
                Object row = getElementAt(i);
                if (row == item || (row != null && row.equals(item))) {
                    return i;
                }
                if (row instanceof PersistentObject && item instanceof PersistentObject
                        && (row.getClass().isInstance(item) || item.getClass().isInstance(row))
                        && ((PersistentObject) row).getID() == ((PersistentObject) item).getID()) {
                    return i;
                }
            }
            return -1;
        }

        public void tableChanged(TableModelEvent e) {
            // the selected record becomes the new rows' record of the same id (nothing where they lack it)
            int index = selected == null ? -1 : indexOf(selected);
            selected = index >= 0 ? getElementAt(index) : null;
            // All rows are reported as changed (0 to size-1, or 0 to 0 on an empty list), and then
            // the same table event is passed on to this model's own table listeners.
            fireContentsChanged(0, Math.max(0, getSize() - 1));
            fireTableChanged(e);
        }

        public void addListDataListener(ListDataListener listener) {
            // List listeners share listenerList with the table listeners and are told apart by
            // their class.
            listenerList.add(ListDataListener.class, listener);
        }

        public void removeListDataListener(ListDataListener listener) {
            listenerList.remove(ListDataListener.class, listener);
        }

        private void fireContentsChanged(int firstIndex, int lastIndex) {
            ListDataEvent event = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, firstIndex, lastIndex);
            // the last listener added hears it first, as a Swing list model tells them
            ListDataListener[] listeners = listenerList.getListeners(ListDataListener.class);
            for (int i = listeners.length - 1; i >= 0; i--) {
                listeners[i].contentsChanged(event);
            }
        }

        public int getRowCount() {
            return tableModel.getRowCount();
        }

        public int getColumnCount() {
            return tableModel.getColumnCount();
        }

        public String getColumnName(int col) {
            return tableModel.getColumnName(col);
        }

        public Object getValueAt(int row, int col) {
            return tableModel.getValueAt(row, col);
        }

        public Object getObjectAt(int row) {
            return tableModel.getObjectAt(row);
        }

        public long getRowID(int row) {
            return tableModel.getRowID(row);
        }

        public ArrayList getDataArray() {
            return tableModel.getDataArray();
        }

        public void setDataArray(ArrayList data) {
            tableModel.setDataArray(data);
        }

        public void populate(ArrayList data) {
            tableModel.populate(data);
        }

        public void addObject(Object obj) throws TableModelConstraintException {
            tableModel.addObject(obj);
        }

        public void updateObject(int row, Object obj) {
            tableModel.updateObject(row, obj);
        }

        public void removeRow(int row) {
            tableModel.removeRow(row);
        }

        public void removeAllRows() {
            tableModel.removeAllRows();
        }

        public boolean isColumnSuposeToShow(int col) {
            return tableModel.isColumnSuposeToShow(col);
        }
    }

    /** Whether the combo box reuses the list it read from the server instead of reading it again. */
    protected boolean optimiseCombo;
    /**
     * Null when the box is built with the no-argument constructor; every method that uses it
     * checks for that.
     */
    private IABSTableModel tableModel;
    private boolean notNull;
    private boolean highlightUnavailableObject;
    /**
     * True by default, so a highlighted unavailable record may be chosen again.
     */
    private boolean unavailableSelectable = true;
    /**
     * The single record that refreshExtraObjectAndSelect added because the list lacked it; null
     * when there is none.
     */
    private Object extraObject;
    /**
     * The background before any mandatory colouring, restored when the box is filled again; read
     * at the end of each constructor.
     */
    private Color normalBackground;

    public JABSComboBox() {
        super();
        normalBackground = getBackground();
    }

    public JABSComboBox(IABSTableModel model) {
        // The combo's model wraps the given table model, and tableModel keeps a direct reference
        // for row edits.
        super(new TableComboModel(model));
        this.tableModel = model;
        normalBackground = getBackground();
        setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                // Cells show displayText, not toString. An unavailable record is coloured only
                // when its row is not the highlighted one, so the selection colour still shows.
                Component c = super.getListCellRendererComponent(list, displayText(value), index, isSelected, cellHasFocus);
                if (highlightUnavailableObject && isUnavailable(value) && !isSelected) {
                    c.setBackground(ABSSettings.COLOR_INACTIVE);
                }
                return c;
            }
        });
        // Every selection change, by the user or by code, re-evaluates the mandatory colour.
        addActionListener(e -> refreshBackground());
    }

    public IABSTableModel getTableModel() {
        return tableModel;
    }

    public void setOptimiseCombo(boolean optimiseCombo) {
        this.optimiseCombo = optimiseCombo;
    }

    public ArrayList getDataArray() {
        return tableModel == null ? new ArrayList() : tableModel.getDataArray();
    }

    public void setDataArray(ArrayList data) {
        if (tableModel != null) {
            // the extra record was a row of the list that these rows replace
            extraObject = null;
            tableModel.setDataArray(data);
        }
    }

    /** Highlights the unavailable record, which stays selectable. */
    public void setHighlightUnavailableObject(boolean highlight) {
        setHighlightUnavailableObject(highlight, true);
    }

    /**
     * With highlight, a record that is not in the list (no longer available, e.g. inactive) but that
     * the shown record still refers to is shown in the inactive colour; with selectable false the
     * user cannot choose it again once another item is chosen.
     */
    public void setHighlightUnavailableObject(boolean highlight, boolean selectable) {
        this.highlightUnavailableObject = highlight;
        this.unavailableSelectable = selectable;
    }

    /**
     * Selects this record; when the list does not hold it, it is added to the list first (as the
     * "extra" record, which a later extra record replaces). Null selects nothing.
     */
    public void refreshExtraObjectAndSelect(Object obj) {
        // Trace: with extra X in the list and obj Y, X's row is removed and extraObject cleared; Y
        // is then added, if no row matches it by id, and becomes the new extra. Passing X again
        // keeps it, and null removes it and selects nothing.
        if (tableModel != null && extraObject != null && extraObject != obj) {
            int row = ((TableComboModel) getModel()).indexOf(extraObject);
            if (row >= 0) {
                tableModel.removeRow(row);
            }
            extraObject = null;
        }
        if (obj != null && tableModel != null && ((TableComboModel) getModel()).indexOf(obj) < 0) {
            try {
                tableModel.addObject(obj);
                extraObject = obj;
            } catch (Exception ex) {
                // If adding fails, extraObject stays null and setSelectedItem finds no row for
                // obj, so nothing is selected.
                ExceptionHandler.handle(ex);
            }
        }
        setSelectedItem(obj);
    }

    /** Selects the record with this id (nothing when the list has none). */
    public void setSelectedItemByID(long id) {
        if (tableModel != null) {
            // The first row with the id wins; rows that are not PersistentObjects are skipped.
            for (int row = 0; row < tableModel.getRowCount(); row++) {
                Object o = tableModel.getObjectAt(row);
                if (o instanceof PersistentObject && ((PersistentObject) o).getID() == id) {
                    setSelectedItem(o);
                    return;
                }
            }
        }
        setSelectedItem(null);
    }

    /** Selects nothing. */
    public void setSelectedNullItem() {
        setSelectedItem(null);
    }

    /** Selects nothing and drops the extra record. */
    public void clearField() {
        refreshExtraObjectAndSelect(null);
    }

    /** Whether the item is the extra record that is no longer available. */
    protected boolean isUnavailable(Object item) {
        // Compares identity, not id: only the very object added as the extra counts.
        return item != null && item == extraObject;
    }

    /** The text of an item: its first two columns in the table model ("code - description"). */
    protected String displayText(Object value) {
        if (value == null) {
            // Null shows a single space rather than any object text.
            return " ";
        }
        if (tableModel == null) {
            return value.toString();
        }
        int row = ((TableComboModel) getModel()).indexOf(value);
        if (row < 0) {
            // An item outside the list falls back to toString.
            return value.toString();
        }
        // Example: columns "A1" and "Alpha" give "A1 - Alpha"; an empty second column, or one
        // equal to the first, gives "A1" alone; a null first column gives "Alpha".
        Object first = tableModel.getColumnCount() > 0 ? tableModel.getValueAt(row, 0) : value;
        Object second = tableModel.getColumnCount() > 1 ? tableModel.getValueAt(row, 1) : null;
        String text = first == null ? "" : first.toString();
        if (second != null && second.toString().length() > 0 && !second.equals(first)) {
            text = text.length() == 0 ? second.toString() : text + " - " + second;
        }
        return text;
    }

    /** Selects the item; a record selects the row of the same record (by id). */
    public void setSelectedItem(Object item) {
        if (item != null && getModel() instanceof TableComboModel) {
            // The given item is swapped for the list's own object with a matching id, so the
            // selected item is always a row of the list, and an item with no match selects
            // nothing. Example: setting a freshly read record with id 7 selects the row object
            // with id 7.
            int index = ((TableComboModel) getModel()).indexOf(item);
            item = index >= 0 ? getModel().getElementAt(index) : null;
        }
        super.setSelectedItem(item);
        if (!unavailableSelectable && extraObject != null && item != extraObject && tableModel != null) {
            // once the user leaves the unavailable record it cannot be chosen again
            int row = ((TableComboModel) getModel()).indexOf(extraObject);
            extraObject = null;
            if (row >= 0) {
                tableModel.removeRow(row);
            }
        }
        refreshBackground();
    }

    public boolean isNotNull() {
        return notNull;
    }

    public void setNotNull(boolean notNull) {
        this.notNull = notNull;
        refreshBackground();
    }

    public boolean isFilled() {
        // Mandatory colouring depends only on whether anything is selected.
        return getSelectedItem() != null;
    }

    public void setEnabled(boolean enabled) {
        // A disabled box never shows the mandatory colour, so enabling or disabling re-evaluates
        // it.
        super.setEnabled(enabled);
        refreshBackground();
    }

    protected void refreshBackground() {
        // There is nothing to restore before a constructor has read the normal background, so
        // calls that arrive earlier leave the colour alone.
        if (normalBackground == null) {
            return;
        }
        if (notNull && isEnabled() && !isFilled()) {
            // The look-and-feel entry ABSDataEntryField.notNullColor wins;
            // JABSTextField.NOT_NULL_COLOR is used only when it is unset. Example: an enabled
            // mandatory box with nothing selected turns that colour, while the same box disabled
            // keeps its normal background.
            Color c = UIManager.getColor("ABSDataEntryField.notNullColor");
            setBackground(c != null ? c : JABSTextField.NOT_NULL_COLOR);
        } else {
            setBackground(normalBackground);
        }
    }

    /** Empties the list: the rows of its table model. */
    public void removeAllItems() {
        if (tableModel == null) {
            super.removeAllItems();
            return;
        }
        // The extra record goes with the rows, and the selection is cleared through
        // setSelectedItem so the background is refreshed.
        extraObject = null;
        tableModel.removeAllRows();
        setSelectedItem(null);
    }
}
