/*
 * Turns a customer sales price into a list of cell values for one grid row. The result depends on
 * the multiple label and the ratification flag fixed at construction.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import obvatia.bl.session.AppServer;

/**
 * The grid row of a customer's own sales price: its id, the customer, the product, the size (the "multiple" label for
 * a price of every size), the start date and the price; with price ratification, the user that ratified it.
 */
public class CustomerSalesPriceTableRowHelper {

	private String multipleLabel;
	private boolean hasPriceRatification;

	public CustomerSalesPriceTableRowHelper() {
	}

	public CustomerSalesPriceTableRowHelper(AppServer instance, String multipleLabel, Language currentLanguage, boolean hasMASTERACCOUNTMANAGEMENT, boolean hasPriceRatification, boolean isChargeSpecialSizeDefinedForSales) {
		this.multipleLabel = multipleLabel;
		this.hasPriceRatification = hasPriceRatification;
	}

	/**
	 * Casts the argument to CustomerSalesPrice, so any other GenericPrice subclass throws
	 * ClassCastException. For example, id 5, customer 12, no product and no size give [5, 12,
	 * null, multipleLabel, startDate, price], which is six cells. The start date, price and
	 * ratification user come from the GenericPrice base.
	 */
	public ArrayList mapObjectToRow(GenericPrice obj) {
		CustomerSalesPrice price = (CustomerSalesPrice) obj;
		ArrayList row = new ArrayList();
		row.add(Long.valueOf(price.getID()));
		row.add(Long.valueOf(price.getCustomerID()));
		// A missing product becomes a null cell rather than being skipped, so the later columns
		// keep their positions.
		row.add(price.getProduct() == null ? null : Long.valueOf(price.getProduct().getID()));
		row.add(price.getSizeDefinition() == null ? multipleLabel : (Object) Long.valueOf(price.getSizeDefinition().getID()));
		row.add(price.getStartDate());
		row.add(Double.valueOf(price.getPrice()));
		// The number of cells depends on this flag, so code that reads the row must know the same
		// flag to tell whether a seventh cell exists.
		if (hasPriceRatification) {
			row.add(Long.valueOf(price.getRatificationUserID()));
		}
		return row;
	}

}
