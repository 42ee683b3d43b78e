/*
 * Defines the six columns of a scans-and-counts table: two leading columns whose header keys the
 * caller chooses, then delivery date, counted, scanned and difference. Header texts come from a
 * resource bundle. The column classes let the table render and sort dates and numbers by type
 * rather than as text.
 */
package obvatia.models.scan;

import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.Date;

/**
 * The scans and counts of the completeness check, one row a list of values as the scan manager gives them: what the
 * row is of (a route, a customer: its number and its description or name), the delivery date, the items counted, the
 * items scanned and their difference.
 */
public class ScansAndCountsTableModel extends ABSPOTableModel {

	private static final long serialVersionUID = 1L;

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ComplenenessCheckScansAndCounts_Res");

	private final String[] columns;

	/** The keys of the texts of the first two columns; the other columns are the same for every row. */
	public ScansAndCountsTableModel(String numberColumn, String descriptionColumn) {
		// Positions here must match getColumnClass: index 2 is the date, and indexes 3 to 5 are
		// the counts.
		columns = new String[] { numberColumn, descriptionColumn, "colDeliveryDate", "colCounted", "colScanned", "colDifference" };
	}

	public int getColumnCount() {
		return columns.length;
	}

	public String getColumnName(int col) {
		return res.getString(columns[col]);
	}

	public Class<?> getColumnClass(int col) {
		// Columns 0 and 1 (number and description) fall to the default and are String, and so does
		// any index past 5.
		switch (col) {
		case 2:
			return Date.class;
		case 3:
		case 4:
		case 5:
			return Long.class;
		default:
			return String.class;
		}
	}
}
