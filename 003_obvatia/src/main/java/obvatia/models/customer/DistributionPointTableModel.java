/*
 * Table model of distribution points, one per row: the number as a Long, the description, and the
 * active flag as a Boolean.
 */
package obvatia.models.customer;

import obvatia.bl.customer.DistributionPoint;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * A distribution point per row: its number, its description and whether it is active.
 */
public class DistributionPointTableModel extends ABSPOTableModel {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = { "colNumber", "colDescription", "colActive" };

	/**
	 * Headers come from the same Department bundle the department grid uses.
	 */
	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("Department_Res");

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int col) {
		return res.getString(COLUMNS[col]);
	}

	public Object getValueAt(int row, int col) {
		DistributionPoint dp = (DistributionPoint) getObjectAt(row);
		switch (col) {
		case 0:
			return Long.valueOf(dp.getDistributionPointNumber());
		case 1:
			return dp.getDescription();
		// Any column from 2 on gives the active flag.
		default:
			return Boolean.valueOf(dp.isActive());
		}
	}
}
