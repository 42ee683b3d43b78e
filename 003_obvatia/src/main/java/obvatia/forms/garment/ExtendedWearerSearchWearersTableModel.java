/*
 * A table model over ExtendedWearerSearch rows that reports 37 columns. Only columns 0 to 7 and 36
 * carry names and values: 0 to 7 read single properties, and 36 joins customer number and name.
 * Every column from 8 to 35 has a blank name and a null value.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.ExtendedWearerSearch;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * The rows of the extended wearer search: customer number and name, wearer number and name, the
 * number of the wearer's work orders, whether it may be changed, and the ids of customer and wearer
 * (model columns 0 to 7); model column 36, which the grid shows after column 4, is the customer's
 * number and name. The model has no columns between 7 and 36.
 */
class ExtendedWearerSearchWearersTableModel extends ABSPOTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Resource keys for model columns 0 to 7, in order.
	 */
	private static final String[] COLUMNS = {"colCustomerNumber", "colCustomerName", "colWearerNumber", "colFullName",
			"colWorkOrders", "colChangeAllowed", "colCustomerID", "colWearerID"};

	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("ExtendedWearerSearchForm_Res");

	ExtendedWearerSearchWearersTableModel(ExtendedWearerSearchWearersTable table) {
	}

	public int getColumnCount() {
		// 37 columns are reported so that index 36 exists.
		return 37;
	}

	public String getColumnName(int col) {
		// Column 3 gives the text for "colFullName", column 36 the text for "colCustomer", and
		// column 20 an empty name.
		return col < COLUMNS.length ? res.getString(COLUMNS[col]) : col == 36 ? res.getString("colCustomer") : "";
	}

	public Object getValueAt(int row, int col) {
		ExtendedWearerSearch ews = (ExtendedWearerSearch) getObjectAt(row);
		// A row with no object gives null in every column.
		if (ews == null)
			return null;
		switch (col) {
		case 0: return Integer.valueOf(ews.getCustomerNumber());
		case 1: return ews.getCustomerName();
		case 2: return Integer.valueOf(ews.getWearerNumber());
		case 3: return ews.getWearerFullName();
		case 4: return Integer.valueOf(ews.getNoOfWorkOrdersPerWearer());
		case 5: return Boolean.valueOf(ews.isChangeAllowed());
		case 6: return ews.getCustomerID();
		case 7: return ews.getWearerID();
		// For example, number 1042 with name "Alpha" gives "1042 Alpha".
		case 36: return ews.getCustomerNumber() + " " + ews.getCustomerName();
		default: return null;
		}
	}
}
