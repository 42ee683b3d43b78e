/*
 * Gives GeneralSalesPriceTable's dialog the shared general price line, differing from the other
 * kinds only in the sales price object it makes.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.customer.GenericPrice;

/** The line of GeneralSalesPriceTable's dialog: a general sales price. */
class JGeneralSalesPrice extends GeneralPriceTable.JGeneralPrice {

	JGeneralSalesPrice(GeneralSalesPriceTable.GeneralSalesPriceDialog dialog) {
		super(dialog);
	}

	protected GenericPrice newPrice() {
		return new GeneralSalesPrice();
	}
}
