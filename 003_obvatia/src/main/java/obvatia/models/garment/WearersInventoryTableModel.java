/*
 * Widens the wearer inventory grid with two columns after the inherited ones, the wearer's number
 * and full name; their cells come through the overridden typed getValueAtColumn.
 */
package obvatia.models.garment;

import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerInventory;
import obvatia.util.ABSResourceBundle;

/**
 * The inventory lines of several wearers: the columns of one wearer's inventory, then the number and
 * name of the wearer of each line.
 */
public class WearersInventoryTableModel extends WearerInventoryTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Taken from the parent's count when the object is built, 25 here, so the added columns are 25
	 * and 26.
	 */
	private final int ownColumns = super.getColumnCount();

	public int getColumnCount() {
		return ownColumns + 2;
	}

	public String getColumnName(int col) {
		if (col < ownColumns) {
			return super.getColumnName(col);
		}
		return ABSResourceBundle.getBundle("Wearer_Res").getString(col == ownColumns ? "colWearerNumber" : "colWearerName");
	}

	public Class<?> getColumnClass(int col) {
		return col < ownColumns ? super.getColumnClass(col) : col == ownColumns ? Long.class : String.class;
	}

	protected Object getValueAtColumn(WearerInventory wi, int col) {
		if (col < ownColumns) {
			return super.getValueAtColumn(wi, col);
		}
		Wearer wearer = wi.getWearerEmployment() == null ? null : wi.getWearerEmployment().getWearer();
		// A line without an employment or a wearer shows both wearer columns empty.
		if (wearer == null) {
			return null;
		}
		return col == ownColumns ? (Object) Long.valueOf(wearer.getWearerNumber()) : wearer.getFullName();
	}
}
