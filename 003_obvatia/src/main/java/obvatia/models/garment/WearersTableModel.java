/*
 * Reads grid cells from rows that are plain lists, shifting every column one place past the
 * leading employment id, and finds a row by that id through getIndexOf; headers come from the
 * Wearer_Res bundle.
 */
package obvatia.models.garment;

import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.util.ArrayList;

/**
 * The wearers grid: a row for each employment of a wearer of the customer, as the server's data
 * container gives it: the employment's id first, then the model columns (column c at index c + 1):
 * the wearer's id last (column 33), column 16 whether the wearer is a pool's dummy and column 32 the
 * kind of its delivery (1 cupboard locker, 2 garment dispenser, 3 delivery point, else an external
 * cupboard).
 */
public class WearersTableModel extends ABSPOTableModel {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = {"colWearerNumber", "colFullName", "colSequence",
			"colEmployeeNumber", "colWearerFunction", "colDateActive", "colDateInactive", "colEmail", "colDistributionPoint",
			"colDeliveryPoint", "colGarmentDispenser", "colLocker", "colLettering1", "colLettering2", "colLettering3",
			"colWebWearer", "colDummyForPool", "colDisplayInactive", "colEmailStatus", "colOrderingViaWeb",
			"colInactiveModifications", "colCustomerNumber", "colCustomerName", "colInventoryLines", "colActiveLines",
			"colMaxInventory", "colCircInventory", "colCircInvCOG", "colPendingOrder", "colReturnedQty", "colFreeOfCharge",
			"colCustomerID", "colDeliveryKind", "colWearerID"};

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Wearer_Res");

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int col) {
		if (res == null) {
			// The bundle is transient, so after deserialization it is null and is loaded again
			// here.
			res = ABSResourceBundle.getBundle("Wearer_Res");
		}
		return res.getString(COLUMNS[col]);
	}

	/**
	 * Ids are Long; sequence, email status, ordering via web, inactive modifications and the
	 * inventory counts Integer; the two dates Date; web wearer, pool dummy and display inactive
	 * Boolean. These must match the element types in each row's list.
	 */
	public Class<?> getColumnClass(int col) {
		switch (col) {
		case 0: case 31: case 33:
			return Long.class;
		case 2: case 18: case 19: case 20: case 23: case 24: case 25: case 26: case 27: case 28: case 29: case 30:
			return Integer.class;
		case 5: case 6:
			return Date.class;
		case 15: case 16: case 17:
			return Boolean.class;
		default:
			return String.class;
		}
	}

	public Object getValueAt(int row, int col) {
		ArrayList values = (ArrayList) getObjectAt(row);
		// Column 0 reads index 1, the wearer number; a list too short for the column, or an empty
		// row, yields null rather than an index error.
		return values == null || col + 1 >= values.size() ? null : values.get(col + 1);
	}

	/** The model row of the employment with this id; -1 when the grid holds none. */
	public int getIndexOf(long wearerEmploymentID) {
		for (int row = 0; row < getRowCount(); row++) {
			Object obj = getObjectAt(row);
			// Rows that are not lists, or whose first element is not a number, are skipped; the
			// first match wins.
			if (obj instanceof ArrayList && ((ArrayList) obj).get(0) instanceof Number
					&& ((Number) ((ArrayList) obj).get(0)).longValue() == wearerEmploymentID)
				return row;
		}
		return -1;
	}
}
