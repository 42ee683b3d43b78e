/*
 * Sorts a one-column JABSTable over a small model and checks the view-to-model row mapping, before
 * and after a model row is removed. A second test repopulates the model with the same number of
 * rows and checks that getRowForID finds ids from the new data.
 */
package obvatia.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

import org.junit.jupiter.api.Test;

import obvatia.swing.table.ABSPOTableModel;

/**
 * The grids open, modify and delete the record of the selected view row through
 * convertViewRowToModelRow: after a header sort the view order differs from the model order.
 */
class JABSTableTest {

    /**
     * The smallest model the table needs: one column, named "code".
     */
    static class CodeModel extends ABSPOTableModel {
        public int getColumnCount() {
            return 1;
        }

        public String getColumnName(int col) {
            return "code";
        }
    }

    @Test
    void sortedViewRowsMapToTheirModelRowsAfterADelete() {
        CodeModel model = new CodeModel();
        model.populate(new ArrayList<Object>(Arrays.asList("b", "c", "a")));
        DefaultTableColumnModel columns = new DefaultTableColumnModel();
        columns.addColumn(new TableColumn(0, 50));
        JABSTable table = new JABSTable(model, columns);

        // After sorting, the order is c, b, a. So view row 0 is model row 1 ("c"), and model row 0
        // ("b") is view row 1.
        table.addSortCriteria(0, false, false);
        table.sort();
        assertEquals("c", table.getValueAt(0, 0));
        assertEquals(1, table.convertViewRowToModelRow(0));
        assertEquals(1, table.convertModelRowToViewRow(0));

        // Removing model row 1 ("c") leaves b and a in the view, and view row 1 maps to the model
        // row that holds "a".
        model.removeRow(table.convertViewRowToModelRow(0));
        assertEquals(2, table.getRowCount());
        assertEquals("b", table.getValueAt(0, 0));
        assertEquals("a", model.getObjectAt(table.convertViewRowToModelRow(1)));
    }

    @Test
    void anIdIsFoundAmongNewRowsOfTheSameCount() {
        CodeModel model = new CodeModel();
        // Each row is a list of the id followed by the values; with ids 1 and 2, id 2 sits at row
        // 1.
        model.populate(row(row(1L, "a"), row(2L, "b")));
        assertEquals(1, model.getRowForID(2));
        // The new rows have the same count as the old ones, and id 3, which was never there
        // before, is found at row 0: the lookup reads the new rows.
        model.populate(row(row(3L, "c"), row(2L, "b")));
        assertEquals(0, model.getRowForID(3));
    }

    /** A grid row of a data container: the row id, then the column values (or a list of such rows). */
    private static ArrayList<Object> row(Object... values) {
        return new ArrayList<Object>(Arrays.asList(values));
    }
}
