/*
 * Wraps a grid model in an ABSTableSorter, so the JTable always shows sorted view rows while
 * callers work with model rows and model columns through the conversion methods. A header click
 * feeds the sorter's criteria through updateSortCriterias and then calls sort(), which re-sorts
 * and puts the selection back on the same model row. The header listener and both criteria setters
 * share lastSortedColumn and lastAscending, so a second click on the same column reverses its
 * direction. An Enter key binding commits the cell being edited and, when nextRowOnEnter is on,
 * moves the selection and the edit one row down.
 */
package obvatia.swing;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import obvatia.swing.table.ABSTableSorter;
import obvatia.swing.table.IABSTableModel;

/**
 * The grid of the screens: it shows an IABSTableModel through an ABSTableSorter, so a click on a
 * column header sorts by that column (shift-click adds it to the sort). Cell renderers and editors
 * are set by model column.
 */
public class JABSTable extends JTable {

    /**
     * The unwrapped model; sorter is the wrapper the JTable actually holds, and setModel replaces
     * the two together.
     */
    private IABSTableModel absModel;
    private ABSTableSorter sorter;
    private boolean sortingAllowed = true;
    private boolean nextRowOnEnter;
    /**
     * -1 means nothing has been sorted yet, so the first click on any column sorts ascending.
     */
    private int lastSortedColumn = -1;
    private boolean lastAscending = true;

    public JABSTable(IABSTableModel model, TableColumnModel columnModel) {
        super(new ABSTableSorter(model), columnModel);
        this.absModel = model;
        this.sorter = (ABSTableSorter) getModel();
        // Columns come only from the given column model; if JTable rebuilt columns from the sorter
        // on a structure change, the given columns and their renderers would be lost.
        setAutoCreateColumnsFromModel(false);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        for (Enumeration<TableColumn> e = columnModel.getColumns(); e.hasMoreElements();) {
            TableColumn tc = e.nextElement();
            // A header text set in the column model is kept; only a blank header takes the model's
            // name, looked up by model index, not by view position.
            if (tc.getHeaderValue() == null) {
                tc.setHeaderValue(model.getColumnName(tc.getModelIndex()));
            }
        }
        getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (!sortingAllowed) {
                    return;
                }
                // columnAtPoint returns -1 for a click past the last column, which the next check
                // ignores.
                int viewColumn = getTableHeader().columnAtPoint(e.getPoint());
                if (viewColumn < 0) {
                    return;
                }
                int modelColumn = convertColumnIndexToModel(viewColumn);
                // Example: two clicks on model column 3 sort it ascending, then descending; a
                // following click on column 5 starts it ascending again.
                boolean ascending = modelColumn == lastSortedColumn ? !lastAscending : true;
                // With Shift held, the column is appended to the existing sort; a plain click
                // replaces the sort with this one column.
                updateSortCriterias(viewColumn, ascending, e.isShiftDown());
                sort();
            }
        });
        // Bound when an ancestor of the focused component, so Enter still reaches this action
        // while a cell editor holds the focus.
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "absEnter");
        getActionMap().put("absEnter", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // stopCellEditing returns false when the editor refuses the typed value; the user
                // stays in the cell and the selection does not move.
                if (isEditing() && !getCellEditor().stopCellEditing()) {
                    return;
                }
                int row = getSelectedRow();
                // On the last row nothing moves: with 5 rows and row 4 selected, row + 1 = 5 is
                // not below getRowCount().
                if (nextRowOnEnter && row >= 0 && row + 1 < getRowCount()) {
                    setRowSelectionInterval(row + 1, row + 1);
                    int col = getSelectedColumn();
                    if (col >= 0) {
                        editCellAt(row + 1, col);
                    }
                }
            }
        });
    }

    /** A grid model given later is shown through a sorter too, as the constructor shows its model. */
    @Override
    public void setModel(TableModel model) {
        if (model instanceof IABSTableModel) {
            absModel = (IABSTableModel) model;
            sorter = new ABSTableSorter(absModel);
            super.setModel(sorter);
        } else {
            super.setModel(model);
        }
    }

    public IABSTableModel getABSTableModel() {
        return absModel;
    }

    public ABSTableSorter getSorter() {
        return sorter;
    }

    public int convertViewRowToModelRow(int viewRow) {
        return sorter.convertViewRowToModelRow(viewRow);
    }

    public int convertModelRowToViewRow(int modelRow) {
        return sorter.convertModelRowToViewRow(modelRow);
    }

    /** Puts the sort column at this view column (added to the sort, or replacing it when append is false). */
    public void updateSortCriterias(int viewColumn, boolean ascending, boolean append) {
        // Header and caller indexes are view positions, which change when the user drags columns,
        // so the sorter is given the model index.
        int modelColumn = convertColumnIndexToModel(viewColumn);
        if (modelColumn < 0) {
            return;
        }
        sorter.addSortingColumn(modelColumn, ascending, append);
        lastSortedColumn = modelColumn;
        lastAscending = ascending;
    }

    /** Adds this view column to the sort columns. */
    public void updateSortCriterias(int viewColumn, boolean ascending) {
        updateSortCriterias(viewColumn, ascending, true);
    }

    /** Puts the sort column at this model column. */
    public void addSortCriteria(int modelColumn, boolean ascending, boolean append) {
        sorter.addSortingColumn(modelColumn, ascending, append);
        lastSortedColumn = modelColumn;
        lastAscending = ascending;
    }

    /** Sorts the rows by the sort columns, keeping the selected row selected. */
    public void sort() {
        // The model row is taken before sorting because the view index of the same record changes
        // once the sorter reorders the rows.
        int selectedModelRow = convertViewRowToModelRow(getSelectedRow());
        sorter.sort();
        if (selectedModelRow >= 0) {
            int view = convertModelRowToViewRow(selectedModelRow);
            if (view >= 0) {
                setRowSelectionInterval(view, view);
            }
        }
    }

    public void setSortingAllowed(boolean sortingAllowed) {
        this.sortingAllowed = sortingAllowed;
    }

    public void setNextRowOnEnter(boolean nextRowOnEnter) {
        this.nextRowOnEnter = nextRowOnEnter;
    }

    /** The model columns shown, in view order, as the server's row fetch reads them: "0,2,5". */
    public String getVisibleColumnsSpecification() {
        StringBuilder sb = new StringBuilder();
        // getColumn(i) is the i-th column as displayed, so the string follows the user's column
        // order; it is empty when no column is shown.
        for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(getColumnModel().getColumn(i).getModelIndex());
        }
        return sb.toString();
    }

    public String getSortedColumnsSpecification() {
        return sorter.getSortedColumnsSpecification();
    }

    private TableColumn columnForModel(int modelColumn) {
        // Linear search that returns the first column showing this model index, or null when the
        // column is hidden or was never added.
        for (Enumeration<TableColumn> e = getColumnModel().getColumns(); e.hasMoreElements();) {
            TableColumn tc = e.nextElement();
            if (tc.getModelIndex() == modelColumn) {
                return tc;
            }
        }
        return null;
    }

    /** Sets the renderer of the column that shows this model column (no effect when it is not shown). */
    public void setCellRenderer(int modelColumn, TableCellRenderer renderer) {
        TableColumn tc = columnForModel(modelColumn);
        if (tc != null) {
            tc.setCellRenderer(renderer);
        }
    }

    /** Sets the editor of the column that shows this model column (no effect when it is not shown). */
    public void setCellEditor(int modelColumn, TableCellEditor editor) {
        TableColumn tc = columnForModel(modelColumn);
        if (tc != null) {
            tc.setCellEditor(editor);
        }
    }
}
