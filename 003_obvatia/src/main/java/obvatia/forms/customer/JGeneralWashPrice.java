/*
 * Gives GeneralWashPriceTable's dialog the shared general price line, differing from the other
 * kinds only in the price object it makes.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.GeneralWashPrice;
import obvatia.bl.customer.GenericPrice;

/** The line of GeneralWashPriceTable's dialog: a general wash price. */
class JGeneralWashPrice extends GeneralPriceTable.JGeneralPrice {

	JGeneralWashPrice(GeneralWashPriceTable.GeneralWashPriceDialog dialog) {
		super(dialog);
	}

	protected GenericPrice newPrice() {
		return new GeneralWashPrice();
	}
}
