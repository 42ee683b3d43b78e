/*
 * Table model over per-invoice value lists, spread across a 95-column model in which only the
 * eight model columns in COLUMNS get a name and a value; the rest stay blank.
 */
package obvatia.models.billing;

import java.util.ArrayList;

import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Invoice headers as the billing manager lists them by status (getInvoiceHeadersForStatus), one row an invoice: its
 * id, then number (column 1), date (2), pre-billed amount (11), amount to pay (12), bill-to customer number (27) and
 * name (28), route number (35) and cash collected (94).
 */
public class InvoiceHeaderTableModel extends ABSPOTableModel {

	/** The model column of each value of a row after its id. */
	private static final int[] COLUMNS = { 1, 2, 11, 12, 27, 28, 35, 94 };

	private final ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");

	public int getColumnCount() {
		return 95;
	}

	/**
	 * Maps a model column to its list position. Column 27 is COLUMNS[4], so it reads index 5,
	 * because index 0 holds the id; an unlisted column gives -1.
	 */
	private static int valueIndex(int col) {
		for (int i = 0; i < COLUMNS.length; i++)
			if (COLUMNS[i] == col)
				return i + 1;
		return -1;
	}

	public String getColumnName(int col) {
		return valueIndex(col) < 0 ? "" : res.getString("colInvoiceHeader" + col);
	}

	public Object getValueAt(int row, int col) {
		int index = valueIndex(col);
		return index < 0 ? null : ((ArrayList) getObjectAt(row)).get(index);
	}
}
