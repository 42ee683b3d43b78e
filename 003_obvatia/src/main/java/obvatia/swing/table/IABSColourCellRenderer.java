package obvatia.swing.table;

/**
 * Marks a cell renderer that sets the cell's colours itself, so the table leaves them as they are.
 */
public interface IABSColourCellRenderer {
}
