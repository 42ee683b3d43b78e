/*
 * Holds the rows of a scanning table and reads each cell through a per-column reader given at
 * construction.
 */
package obvatia.scan.multiread.view.table;

import obvatia.swing.table.ABSPOTableModel;

import java.util.ArrayList;
import java.util.Collection;

/** The rows of a scanning table; each column reads one property of a row. */
public class MultiReadTableModel extends ABSPOTableModel {

	private static final long serialVersionUID = 1L;

	/** Reads one column's value from a row. */
	public interface ColumnReader {
		Object read(Object row);
	}

	private final String[] columnNames;
	private final ColumnReader[] readers;

	/**
	 * The two arrays match by index, the reader at i serving the column named at i, so they must
	 * have the same length.
	 */
	public MultiReadTableModel(String[] columnNames, ColumnReader[] readers) {
		this.columnNames = columnNames;
		this.readers = readers;
	}

	public void populate(Collection data) {
		// A null collection becomes an empty list, and a copy is passed on, so later changes to
		// the caller's collection do not alter the rows.
		populate(data == null ? new ArrayList() : new ArrayList(data));
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int col) {
		return columnNames[col];
	}

	@Override
	public Object getValueAt(int row, int col) {
		Object obj = getObjectAt(row);
		// A null row yields a null cell without calling the reader.
		return obj == null ? null : readers[col].read(obj);
	}
}
