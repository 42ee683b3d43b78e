/*
 * Gives the work order search grid its eleven column headers from the WorkOrder_Res bundle; cell
 * values are left to the getValueAt inherited from ABSPOTableModel.
 */
package obvatia.models.garment;

import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * The rows of the work order search: each row is the list of column values that the server's work
 * order data container gives, the work order number first.
 */
public class WorkOrderTableModelForSearch extends ABSPOTableModel {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = {"colWorkOrderNumber", "colCustomer", "colWearer", "colStatus",
			"colOrigin", "colEntryDate", "colRequestDate", "colNeededDate", "colExpectedCompleteDate",
			"colOrderType", "colCompletionDate"};

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int col) {
		// An index past 10 fails on the array, so callers must stay within getColumnCount.
		return res.getString(COLUMNS[col]);
	}
}
