/*
 * Gives GeneralRentPriceTable's dialog the shared general price line, differing from the other
 * kinds only in the price object it makes.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.GenericPrice;

/** The line of GeneralRentPriceTable's dialog: a general rent price. */
class JGeneralRentPrice extends GeneralPriceTable.JGeneralPrice {

	JGeneralRentPrice(GeneralRentPriceTable.GeneralRentPriceDialog dialog) {
		super(dialog);
	}

	protected GenericPrice newPrice() {
		return new GeneralRentPrice();
	}
}
