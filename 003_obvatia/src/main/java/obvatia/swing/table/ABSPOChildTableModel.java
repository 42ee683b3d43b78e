/*
 * Keeps every child of a parent in objectList but shows only some of them. visibleIndexes maps
 * each grid row to a position in objectList, and updateVisibleRows rebuilds it from the db flags
 * and from the isShown filter that subclasses override. Adding, editing and removing set the flags
 * 'I', 'U' and 'D' that the parent's save reads, so getDataArray returns every child, hidden ones
 * included. The row numbers passed in are always grid rows.
 */
package obvatia.swing.table;

import java.util.ArrayList;
import java.util.Iterator;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Table model over the child objects of a parent object (the lines of an invoice, the price lists
 * of a contract...). Every child stays in objectList; a deleted child is only flagged 'D' so that
 * the parent's save removes it, and visibleIndexes lists the positions in objectList that are shown.
 */
public abstract class ABSPOChildTableModel extends ABSPOTableModel {

    /**
     * Every child in the order it was added; the positions in this list are what visibleIndexes
     * holds.
     */
    protected ArrayList objectList = new ArrayList();
    /**
     * Integer positions in objectList, one per visible row, kept in objectList order.
     */
    protected ArrayList visibleIndexes = new ArrayList();

    /** The db flag of a child (' ' for a row that has none). */
    protected static char dbFlag(Object child) {
        // IPOChild is checked first, so an object that is both kinds uses its IPOChild flag.
        if (child instanceof IPOChild) {
            return ((IPOChild) child).getDbFlag();
        }
        return child instanceof PersistentObject ? ((PersistentObject) child).getDbFlag() : ' ';
    }

    protected static void setDbFlag(Object child, char flag) {
        if (child instanceof IPOChild) {
            ((IPOChild) child).setDbFlag(flag);
        } else if (child instanceof PersistentObject) {
            ((PersistentObject) child).setDbFlag(flag);
        }
    }

    /** The value of one column for one child. */
    public abstract Object getValueAtColumn(IPOChild poChild, int col);

    /** The property of the child that a column shows; used by the sort of the server-side grids. */
    public String getColumnProperty(int col) {
        return getColumnName(col);
    }

    public int getRowCount() {
        return visibleIndexes.size();
    }

    public Object getValueAt(int row, int col) {
        Object obj = getObjectAt(row);
        // Rows read here must implement IPOChild; a row out of range gives null.
        return obj == null ? null : getValueAtColumn((IPOChild) obj, col);
    }

    public Object getObjectAt(int row) {
        if (row < 0 || row >= visibleIndexes.size()) {
            return null;
        }
        // Example: if objectList is [a, b(D), c], visibleIndexes is [0, 2], so grid row 1 returns
        // c.
        return objectList.get(((Integer) visibleIndexes.get(row)).intValue());
    }

    /** All children, the ones flagged for deletion included: what the parent stores. */
    public ArrayList getDataArray() {
        return objectList;
    }

    public void setDataArray(ArrayList data) {
        // The given list is kept, not copied, so later changes to it show up here; populate copies
        // it first.
        objectList = (data == null) ? new ArrayList() : data;
        updateVisibleRows();
    }

    public void populate(ArrayList data) {
        setDataArray(data == null ? new ArrayList() : new ArrayList(data));
    }

    /** Whether the grid shows the child (one flagged 'D' it never shows): here every one. */
    protected boolean isShown(Object obj) {
        return true;
    }

    /** Rebuilds visibleIndexes: every child that is not flagged 'D' and is shown. */
    public void updateVisibleRows() {
        visibleIndexes = new ArrayList();
        Iterator it = objectList.iterator();
        int index = 0;
        while (it.hasNext()) {
            Object obj = it.next();
            // A 'D' child is hidden whatever isShown says. Hidden children keep their place in
            // objectList, so the stored indexes stay valid.
            if (dbFlag(obj) != 'D' && isShown(obj)) {
                visibleIndexes.add(Integer.valueOf(index));
            }
            index++;
        }
        // A full data change is fired because any row number may have moved.
        fireTableDataChanged();
    }

    /** A new child is flagged 'I' (insert). */
    public void addObject(Object obj) throws TableModelConstraintException {
        // The flag is set before the isShown check, so a new child is always stored but may stay
        // hidden, for example an inactive child while only active ones are shown.
        setDbFlag(obj, 'I');
        objectList.add(obj);
        int index = objectList.size() - 1;
        if (isShown(obj)) {
            visibleIndexes.add(Integer.valueOf(index));
            // The new child is last in objectList, so it is also the last visible row.
            fireTableRowsInserted(visibleIndexes.size() - 1, visibleIndexes.size() - 1);
        }
    }

    /** A changed child that is already stored is flagged 'U' (update). */
    public void updateObject(int row, Object obj) {
        if (row < 0 || row >= visibleIndexes.size()) {
            return;
        }
        int index = ((Integer) visibleIndexes.get(row)).intValue();
        // The flag is read from the object passed in, not from the one it replaces: an 'I' object
        // stays an insert, and any other becomes 'U'.
        if (dbFlag(obj) != 'I') {
            setDbFlag(obj, 'U');
        }
        objectList.set(index, obj);
        fireTableRowsUpdated(row, row);
    }

    /** A stored child is flagged 'D' and hidden; a child that was never stored is dropped. */
    public void removeRow(int row) {
        if (row < 0 || row >= visibleIndexes.size()) {
            return;
        }
        int index = ((Integer) visibleIndexes.get(row)).intValue();
        Object obj = objectList.get(index);
        // A stored child, flagged 'U' or blank, stays in objectList marked 'D' so that the save
        // deletes it.
        if (dbFlag(obj) != 'I') {
            setDbFlag(obj, 'D');
            updateVisibleRows();
        } else {
            // Removing shifts the later positions down, so visibleIndexes is rebuilt rather than
            // patched.
            objectList.remove(index);
            updateVisibleRows();
        }
    }

    public void removeAllRows() {
        // No children remain in what getDataArray returns, flagged or not.
        objectList = new ArrayList();
        visibleIndexes = new ArrayList();
        fireTableDataChanged();
    }
}
