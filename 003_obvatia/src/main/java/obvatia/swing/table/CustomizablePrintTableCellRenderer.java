/*
 * A base renderer that gives subclasses a hook, setValue(value, renderer). The hook is called
 * after the standard rendering, with the cell's row and column stored in fields.
 */
package obvatia.swing.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * A cell renderer whose subclasses style the cell in setValue(value, renderer); row and column hold
 * the cell being drawn, and renderer is the table's plain renderer for the same cell.
 */
public class CustomizablePrintTableCellRenderer extends DefaultTableCellRenderer {

    protected int row;
    protected int column;

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // Row and column are stored before rendering so that the hook can read them.
        this.row = row;
        this.column = column;
        Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The value is applied twice: once by the standard call above, then through the hook,
        // whose default repeats it. The component returned is this renderer itself.
        setValue(value, table.getDefaultRenderer(Object.class));
        return comp;
    }

    /** Styles the cell; the default shows the value as it is. */
    public void setValue(Object value, TableCellRenderer renderer) {
        setValue(value);
    }
}
