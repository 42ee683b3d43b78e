/*
 * Gives GeneralReplacementPriceTable's dialog the shared general price line, differing from the
 * other kinds only in the replacement price object it makes.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.bl.customer.GenericPrice;

/** The line of GeneralReplacementPriceTable's dialog: a general replacement price. */
class JGeneralReplacementPrice extends GeneralPriceTable.JGeneralPrice {

	JGeneralReplacementPrice(GeneralReplacementPriceTable.GeneralReplacementPriceDialog dialog) {
		super(dialog);
	}

	protected GenericPrice newPrice() {
		return new GeneralReplacementPrice();
	}
}
