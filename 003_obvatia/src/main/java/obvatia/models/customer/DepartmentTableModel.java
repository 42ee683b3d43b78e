/*
 * Table model over per-department value lists, where column c reads and writes list index c+1
 * because index 0 is the id. Edits go straight into the row lists and record the row index in
 * modifiedRows, which setDataArray clears when new rows arrive. setCustomerDeliveryDays decides
 * which day columns may be edited.
 */
package obvatia.models.customer;

import obvatia.bl.customer.Day;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

/**
 * The departments of a customer as the server's departments data container gives them: each row is
 * a list whose first value is the department id, followed by the model columns: 0 number,
 * 1 customer number, 2 description, 3 cost centre code, 4 cost centre description, 5 bulk
 * deliveries, 6 delivery note by e-mail, 7 standard pack amount, 8 occupancy, 9 active,
 * 10 transfer id, 11 to 17 delivery on day 1 to 7. The occupancy and the days on which the customer
 * gets deliveries can be changed in the grid; the changed rows are kept for the save.
 */
public class DepartmentTableModel extends ABSPOTableModel {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = {"colNumber", "colCustomer", "colDescription", "colCostCenter",
			"colCostCenterDescription", "colBulkDeliveries", "colDelNoteToEmail", "colStandardPackAmount",
			"colOccupancy", "colActive", "colTransferId", "colDay1", "colDay2", "colDay3", "colDay4", "colDay5",
			"colDay6", "colDay7"};

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Department_Res");

	/**
	 * The Day objects the customer gets deliveries on; contains relies on Day.equals to match the
	 * Day built for a column.
	 */
	private ArrayList customerDeliveryDays = new ArrayList();
	/**
	 * Indices of edited rows, each listed at most once, in the order they were first edited.
	 */
	private final ArrayList<Integer> modifiedRows = new ArrayList<Integer>();

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int col) {
		return res.getString(COLUMNS[col]);
	}

	public Class<?> getColumnClass(int col) {
		switch (col) {
		case 0:
		case 1:
		case 10:
			return Long.class;
		case 8:
			return Integer.class;
		case 2:
		case 3:
		case 4:
			return String.class;
		// The default covers columns 5 to 7, column 9 and the seven day columns.
		default:
			return Boolean.class;
		}
	}

	public Object getValueAt(int row, int col) {
		ArrayList values = (ArrayList) getObjectAt(row);
		// A list too short for the column yields null instead of an index error.
		return values == null || col + 1 >= values.size() ? null : values.get(col + 1);
	}

	/** The occupancy, and a day on which the customer gets deliveries, can be changed. */
	public boolean isCellEditable(int row, int col) {
		if (col == 8) {
			return true;
		}
		// Day columns 11 to 17 map to days 1 to 7, so column 13 asks for Day(3).
		return col >= 11 && col <= 17 && customerDeliveryDays.contains(new Day(col - 10));
	}

	public void setValueAt(Object value, int row, int col) {
		ArrayList values = (ArrayList) getObjectAt(row);
		if (values == null) {
			return;
		}
		values.set(col + 1, value);
		Integer r = Integer.valueOf(row);
		if (!modifiedRows.contains(r)) {
			modifiedRows.add(r);
		}
		fireTableCellUpdated(row, col);
	}

	public void setCustomerDeliveryDays(ArrayList customerDeliveryDays) {
		// A null list becomes empty, so no day column is editable; the event lets listeners
		// refresh.
		this.customerDeliveryDays = customerDeliveryDays == null ? new ArrayList() : customerDeliveryDays;
		fireTableDataChanged();
	}

	/** The rows changed in the grid since it was filled. */
	public ArrayList getModifiedRows() {
		// Returns the live list, so later edits show up in it.
		return modifiedRows;
	}

	public void setDataArray(ArrayList data) {
		// Cleared first because the stored indices refer to the old rows.
		modifiedRows.clear();
		super.setDataArray(data);
	}
}
