/*
 * Turns a StockRoomLocation into a grid row for the location search, with the set of columns fixed
 * when the helper is built.
 */
package obvatia.bl.garment;

import java.util.ArrayList;

import obvatia.util.ITableRowHelper;

/**
 * The grid row of a stock room location in the location search: its id, its area code when the stock room
 * location area is used (number 1), its row code and its location code.
 */
public class SearchLocationTableRowHelper implements ITableRowHelper {

	protected int number;

	public SearchLocationTableRowHelper(int number) {
		this.number = number;
	}

	public ArrayList mapObjectToRow(Object obj) {
		// Casts without a check, so any other object type throws ClassCastException, and null
		// fails at getID.
		StockRoomLocation location = (StockRoomLocation) obj;
		ArrayList row = new ArrayList();
		row.add(Long.valueOf(location.getID()));
		// Example: number 1 yields four columns (id, area, row, location); 0 or 2 yields three
		// (id, row, location).
		if (number == 1) {
			row.add(location.getAreaCode());
		}
		row.add(location.getRowCode());
		row.add(location.getLocationCode());
		return row;
	}
}
