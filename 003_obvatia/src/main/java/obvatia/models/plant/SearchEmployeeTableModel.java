/*
 * Gives the employee search table its four columns, each header text looked up by key in the
 * Employee_Res resource bundle.
 */
package obvatia.models.plant;

import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * The rows of the employee search: each row is the list of column values that the plant
 * manager's employee data container gives (number, name, PDA number, shown as inactive).
 */
public class SearchEmployeeTableModel extends ABSPOTableModel {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = {"colSrchEmplNr", "colSrchEmplName", "colSrchPDANumber", "colSrchDisplayInactive"};

	/**
	 * Marked transient, so the bundle is left out when the model is serialized.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Employee_Res");

	public int getColumnCount() {
		return COLUMNS.length;
	}

	/** The name of a column; the search field's grid may lay out more columns than the rows hold. */
	public String getColumnName(int col) {
		// Any column index at or past the fourth gets an empty name instead of an index error; for
		// example, column 5 gives an empty name.
		return col < COLUMNS.length ? res.getString(COLUMNS[col]) : "";
	}
}
