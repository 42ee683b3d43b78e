/*
 * Turns one price list into the cell values of a grid row, boxing the int and boolean fields so
 * every cell is an object.
 */
package obvatia.bl.customer;

import java.util.ArrayList;

import obvatia.util.IPOTableRowHelper;

/**
 * The sort values of a general price list in the general price lists grid (GeneralPriceListTableModel's columns):
 * its code, description, price type and whether it is active.
 */
public class GeneralPriceListTableRowHelper implements IPOTableRowHelper {

	/**
	 * Cells go in a fixed order, code, description, price type, active, which must match the
	 * grid's columns; an argument that is not a GeneralPriceList throws ClassCastException.
	 */
	public ArrayList mapObjectToRow(Object obj) {
		GeneralPriceList generalPriceList = (GeneralPriceList) obj;
		ArrayList row = new ArrayList();
		row.add(generalPriceList.getCode());
		row.add(generalPriceList.getDescription());
		row.add(Integer.valueOf(generalPriceList.getPriceType()));
		row.add(Boolean.valueOf(generalPriceList.isActive()));
		return row;
	}
}
