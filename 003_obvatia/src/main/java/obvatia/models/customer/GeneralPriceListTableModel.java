/*
 * Shows general price lists in a table, with headers taken from the GeneralPriceList_Res bundle by
 * the keys in COLUMNS.
 */
package obvatia.models.customer;

import obvatia.bl.customer.GeneralPriceList;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * A general price list per row: its code, description, kind of price and whether it is active.
 */
public class GeneralPriceListTableModel extends ABSPOTableModel {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = { "lblCode", "lblDescription", "lblPriceType", "lblActive" };

	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralPriceList_Res");

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int col) {
		return res.getString(COLUMNS[col]);
	}

	public Object getValueAt(int row, int col) {
		GeneralPriceList gpl = (GeneralPriceList) getObjectAt(row);
		switch (col) {
		case 0:
			return gpl.getCode();
		case 1:
			return gpl.getDescription();
		case 2:
			// Only a positive price type gets a label, looked up under "priceType" plus the number
			// (type 2 reads priceType2); zero or below leaves the cell empty.
			return gpl.getPriceType() > 0 ? res.getString("priceType" + gpl.getPriceType()) : null;
		default:
			// Every column from 3 up gives the active flag.
			return Boolean.valueOf(gpl.isActive());
		}
	}
}
