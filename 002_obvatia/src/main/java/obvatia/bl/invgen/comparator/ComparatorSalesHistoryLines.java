/*
 * Compares field by field and moves to the next key only on a tie: product ID, then processing
 * business unit ID, then size definition ID, then sales date. Example: two lines of the same
 * product and unit with size IDs 3 and 5 are ordered by size, whatever their dates. A null
 * product, unit, size or date throws NullPointerException.
 */
package obvatia.bl.invgen.comparator;

import obvatia.bl.garment.GarmentSalesHistory;

import java.util.Comparator;

/**
 * Orders garment sales history lines by product, processing business unit, size and sales date:
 * the sales lines are made per product and processing business unit, and a price is looked up
 * again only when the product, the size or the week changes.
 */
public class ComparatorSalesHistoryLines implements Comparator<GarmentSalesHistory> {

	@Override
	public int compare(GarmentSalesHistory salesHistory1, GarmentSalesHistory salesHistory2) {
		int result = Long.compare(salesHistory1.getProduct().getID(), salesHistory2.getProduct().getID());
		if (result == 0)
			result = Long.compare(salesHistory1.getProcessBusinessUnit().getID(), salesHistory2.getProcessBusinessUnit().getID());
		if (result == 0)
			result = Long.compare(salesHistory1.getSizeDefinition().getID(), salesHistory2.getSizeDefinition().getID());
		if (result == 0)
			result = salesHistory1.getSalesdate().compareTo(salesHistory2.getSalesdate());
		return result;
	}
}
