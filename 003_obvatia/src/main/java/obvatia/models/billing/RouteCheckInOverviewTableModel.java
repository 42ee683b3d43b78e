/*
 * Table model over per-stop value lists for the route check-in grid. Column c reads list index
 * c+1, and the status column is turned into its label by a StopStatusRBBtnGroup.
 */
package obvatia.models.billing;

import java.util.ArrayList;

import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * The stops of a route control on the check-in overview, one row a stop as the billing manager
 * lists them (getStopsPerRouteForCheckInScreen): the stop's id, then the 14 columns in order;
 * the stop's status is shown as its text.
 */
public class RouteCheckInOverviewTableModel extends ABSPOTableModel {

	/**
	 * Model column holding the stop status; its value sits at list index 7.
	 */
	private static final int STATUS_COLUMN = 6;

	private final ABSResourceBundle res = ABSResourceBundle.getBundle("RouteCheckIn_Res");
	private final StopStatusRBBtnGroup stopStatusRBBtnGroup = new StopStatusRBBtnGroup();

	/** The states of a stop: 0 planned, 1 cancelled, 2 moved out to another stop, 3 moved in from one. */
	public static class StopStatusRBBtnGroup extends ABSRBBtnGroupModel {

		public StopStatusRBBtnGroup() {
			ABSResourceBundle res = ABSResourceBundle.getBundle("RouteCheckIn_Res");
			// Labels come from the key stopStatus plus the value, so value 2 reads stopStatus2.
			optionValues = new int[] { 0, 1, 2, 3 };
			optionText = new String[optionValues.length];
			for (int i = 0; i < optionValues.length; i++)
				optionText[i] = res.getString("stopStatus" + optionValues[i]);
		}
	}

	public int getColumnCount() {
		return 14;
	}

	public String getColumnName(int col) {
		return res.getString("colCheckIn" + col);
	}

	public Object getValueAt(int row, int col) {
		ArrayList values = (ArrayList) getObjectAt(row);
		Object value = values.get(col + 1);
		// A null status stays null; any other number is passed to the group's getOptionText for
		// its text.
		if (col == STATUS_COLUMN && value != null)
			return stopStatusRBBtnGroup.getOptionText(((Number) value).intValue());
		return value;
	}
}
