/*
 * The row-model contract that ABSTableSorter reads. Rows are objects addressed by model row
 * number, each with a long id, and the whole row list can be read, replaced or copied in.
 */
package obvatia.swing.table;

import java.util.ArrayList;

import javax.swing.table.TableModel;

/**
 * The model behind every JABSTable: rows are objects, each row also has an id.
 */
public interface IABSTableModel extends TableModel {

    Object getObjectAt(int row);

    long getRowID(int row);

    ArrayList getDataArray();

    void setDataArray(ArrayList data);

    void populate(ArrayList data);

    void addObject(Object obj) throws TableModelConstraintException;

    void updateObject(int row, Object obj);

    void removeRow(int row);

    void removeAllRows();

    boolean isColumnSuposeToShow(int col);

    /** Removes every row (as removeAllRows). */
    void clear();

    /** Rebuilds the index of the rows by id (after the rows were replaced). */
    void buildMap();
}
