/*
 * Sits between a JTable and its IABSTableModel and shows the model's rows in sorted order without
 * moving them. indexes[viewRow] is the model row shown at that view row, and cell reads, edits and
 * editability checks all pass through this map. Sort columns are collected with addSortingColumn
 * and applied by sort. Any model event other than a single-row update rebuilds the map and sorts
 * again.
 */
package obvatia.swing.table;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * The view model of a JABSTable: it shows the rows of its IABSTableModel in the order of its
 * sort columns. Row numbers of the view are converted to the model's with convertViewRowToModelRow.
 */
public class ABSTableSorter extends AbstractTableModel implements TableModelListener {

    private final IABSTableModel model;
    /**
     * The view-to-model map. Its length is the view's row count, and the map is current only while
     * that length matches the model's row count.
     */
    private Integer[] indexes = new Integer[0];
    /** Sort columns in priority order: {model column, ascending 1/0}. */
    private final ArrayList<int[]> sortingColumns = new ArrayList<int[]>();

    public ABSTableSorter(IABSTableModel model) {
        this.model = model;
        model.addTableModelListener(this);
        reallocateIndexes();
    }

    public IABSTableModel getModel() {
        return model;
    }

    /** Adds a sort column; with append false the earlier sort columns are dropped first. */
    public void addSortingColumn(int modelColumn, boolean ascending, boolean append) {
        if (!append) {
            sortingColumns.clear();
        }
        // A column already in the list is removed and added again at the end, so it drops to the
        // lowest priority. With [2 ASC, 0 DESC], adding column 2 descending with append gives [0
        // DESC, 2 DESC].
        for (int i = 0; i < sortingColumns.size(); i++) {
            if (sortingColumns.get(i)[0] == modelColumn) {
                sortingColumns.remove(i);
                break;
            }
        }
        // Nothing is sorted again here, so sort must be called afterwards.
        sortingColumns.add(new int[] {modelColumn, ascending ? 1 : 0});
    }

    public void clearSortingColumns() {
        sortingColumns.clear();
    }

    /** The sort columns as the server's row fetch reads them: "col ASC,col DESC". */
    public String getSortedColumnsSpecification() {
        StringBuilder sb = new StringBuilder();
        for (int[] sc : sortingColumns) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            // Columns are model column numbers, as in "0 DESC,2 ASC"; with no sort columns the
            // result is an empty string.
            sb.append(sc[0]).append(sc[1] == 1 ? " ASC" : " DESC");
        }
        return sb.toString();
    }

    /** Makes the view one row for each model row, in model order, then sorts. */
    public void reallocateIndexes() {
        int n = model.getRowCount();
        indexes = new Integer[n];
        for (int i = 0; i < n; i++) {
            indexes[i] = Integer.valueOf(i);
        }
        sort();
    }

    public void sort() {
        // An identity map is built first only when the row count changed. Otherwise the current
        // order is the starting point, and with no sort columns that order is kept.
        if (indexes.length != model.getRowCount()) {
            int n = model.getRowCount();
            indexes = new Integer[n];
            for (int i = 0; i < n; i++) {
                indexes[i] = Integer.valueOf(i);
            }
        }
        if (!sortingColumns.isEmpty()) {
            Arrays.sort(indexes, new RowComparator());
        }
        fireTableDataChanged();
    }

    public int convertViewRowToModelRow(int viewRow) {
        // Returns -1 for rows outside the view. getValueAt, isCellEditable and setValueAt treat -1
        // as no cell.
        if (viewRow < 0 || viewRow >= indexes.length) {
            return -1;
        }
        return indexes[viewRow].intValue();
    }

    public int getModelRow(int viewRow) {
        return convertViewRowToModelRow(viewRow);
    }

    public int convertModelRowToViewRow(int modelRow) {
        for (int i = 0; i < indexes.length; i++) {
            if (indexes[i].intValue() == modelRow) {
                return i;
            }
        }
        return -1;
    }

    public int getRowCount() {
        return indexes.length;
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public String getColumnName(int col) {
        return model.getColumnName(col);
    }

    public Class<?> getColumnClass(int col) {
        return model.getColumnClass(col);
    }

    public Object getValueAt(int row, int col) {
        int m = convertViewRowToModelRow(row);
        return m < 0 ? null : model.getValueAt(m, col);
    }

    public boolean isCellEditable(int row, int col) {
        int m = convertViewRowToModelRow(row);
        return m >= 0 && model.isCellEditable(m, col);
    }

    public void setValueAt(Object value, int row, int col) {
        int m = convertViewRowToModelRow(row);
        if (m >= 0) {
            model.setValueAt(value, m, col);
        }
    }

    public void tableChanged(TableModelEvent e) {
        // Only a single-row update is handled cheaply, and only while the map is current.
        // fireTableDataChanged sends an update whose last row is Integer.MAX_VALUE, and a
        // structure change has first row -1, so both fall through to a full rebuild.
        if (e.getType() == TableModelEvent.UPDATE && e.getFirstRow() >= 0
                && indexes.length == model.getRowCount() && e.getLastRow() < indexes.length) {
            int first = convertModelRowToViewRow(e.getFirstRow());
            // The changed row is repainted where it stands without sorting again, so an edit to a
            // sort column moves the row only at the next sort.
            if (e.getFirstRow() == e.getLastRow() && first >= 0) {
                fireTableRowsUpdated(first, first);
                return;
            }
        }
        reallocateIndexes();
    }

    private class RowComparator implements Comparator<Integer> {
        private final Collator collator = Collator.getInstance();

        public int compare(Integer r1, Integer r2) {
            // Columns are tried in priority order. The first one whose values differ decides, and
            // its result is negated for a descending column.
            for (int[] sc : sortingColumns) {
                int result = compareValues(model.getValueAt(r1.intValue(), sc[0]), model.getValueAt(r2.intValue(), sc[0]));
                if (result != 0) {
                    return sc[1] == 1 ? result : -result;
                }
            }
            // Ties fall back to model row order, even for descending columns, so equal rows keep
            // their model order.
            return r1.compareTo(r2);
        }

        @SuppressWarnings("unchecked")
        private int compareValues(Object o1, Object o2) {
            // Null sorts before any value, so nulls come first in an ascending sort and last in a
            // descending one.
            if (o1 == null) {
                return o2 == null ? 0 : -1;
            }
            if (o2 == null) {
                return 1;
            }
            if (o1 instanceof Number && o2 instanceof Number) {
                // Numbers of different types compare by their double value, so Integer 3 against
                // Long 3 gives 0.
                return Double.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue());
            }
            // Comparables of the same class, such as dates, use their own order; Strings are left
            // to the collator.
            if (o1 instanceof Comparable && o1.getClass() == o2.getClass() && !(o1 instanceof String)) {
                return ((Comparable) o1).compareTo(o2);
            }
            // Everything else, Strings and mixed types included, compares by toString through the
            // default locale's Collator.
            return collator.compare(o1.toString(), o2.toString());
        }
    }
}
