/*
 * A flat table model over dataArray in which row numbers are list positions. A row is either a
 * single object, shown whole in every column, or a list of column values. getRowID reads ids from
 * both kinds. getRowForID looks rows up by id through a cache that every table event drops, so the
 * cache is rebuilt on the next lookup.
 */
package obvatia.swing.table;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import obvatia.bl.PersistentObject;

/**
 * Table model over a list of rows. A row is either a persistent object or, for the grids that are
 * filled from a server-side data container, an ArrayList of column values whose first element is
 * the row id.
 */
public abstract class ABSPOTableModel extends AbstractTableModel implements IABSTableModel {

    protected ArrayList dataArray = new ArrayList();

    public int getRowCount() {
        return dataArray.size();
    }

    public Object getValueAt(int row, int col) {
        Object obj = getObjectAt(row);
        if (obj instanceof ArrayList) {
            ArrayList values = (ArrayList) obj;
            // Columns past the end of a short value list read as null instead of failing.
            return col < values.size() ? values.get(col) : null;
        }
        return obj;
    }

    public Object getObjectAt(int row) {
        if (row < 0 || row >= dataArray.size()) {
            return null;
        }
        return dataArray.get(row);
    }

    public long getRowID(int row) {
        Object obj = getObjectAt(row);
        if (obj instanceof PersistentObject) {
            return ((PersistentObject) obj).getID();
        }
        // For a value list, the id is its first element if that element is a Number; for example,
        // [42L, "Smith"] gives 42.
        if (obj instanceof ArrayList && !((ArrayList) obj).isEmpty() && ((ArrayList) obj).get(0) instanceof Number) {
            return ((Number) ((ArrayList) obj).get(0)).longValue();
        }
        // -1 means no id; it covers rows out of range and rows of any other kind.
        return -1;
    }

    public ArrayList getDataArray() {
        return dataArray;
    }

    public void setDataArray(ArrayList data) {
        // The given list is kept as it is, while populate stores a copy instead.
        dataArray = (data == null) ? new ArrayList() : data;
        fireTableDataChanged();
    }

    public void populate(ArrayList data) {
        setDataArray(data == null ? new ArrayList() : new ArrayList(data));
    }

    public void addObject(Object obj) throws TableModelConstraintException {
        dataArray.add(obj);
        fireTableRowsInserted(dataArray.size() - 1, dataArray.size() - 1);
    }

    public void updateObject(int row, Object obj) {
        if (row < 0 || row >= dataArray.size()) {
            return;
        }
        dataArray.set(row, obj);
        fireTableRowsUpdated(row, row);
    }

    public void removeRow(int row) {
        if (row < 0 || row >= dataArray.size()) {
            return;
        }
        dataArray.remove(row);
        fireTableRowsDeleted(row, row);
    }

    public void removeAllRows() {
        dataArray = new ArrayList();
        fireTableDataChanged();
    }

    /**
     * Row number by id. It is null until the first lookup and is reset by every table event.
     */
    private HashMap<Long, Integer> rowsByID;

    public void clear() {
        removeAllRows();
    }

    public void fireTableChanged(TableModelEvent e) {
        // Every fireTable helper goes through this method, so any event drops the id cache.
        rowsByID = null;
        super.fireTableChanged(e);
    }

    public void buildMap() {
        rowsByID = new HashMap<Long, Integer>();
        for (int row = 0; row < getRowCount(); row++) {
            // With duplicate ids, the later row wins. Rows without an id all share the key -1, so
            // getRowForID(-1) gives the last of them.
            rowsByID.put(Long.valueOf(getRowID(row)), Integer.valueOf(row));
        }
    }

    /** The row of the record with this id (-1 when there is none), from the index of buildMap. */
    public int getRowForID(long id) {
        // The size check also rebuilds the cache after rows are changed without an event, but only
        // when the row count differs.
        if (rowsByID == null || rowsByID.size() != getRowCount()) {
            buildMap();
        }
        Integer row = rowsByID.get(Long.valueOf(id));
        return row == null ? -1 : row.intValue();
    }

    public boolean isColumnSuposeToShow(int col) {
        return true;
    }
}
