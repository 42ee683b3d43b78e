/*
 * Holds only a nested key class that makes the new mechanism's three-id key available under this
 * package, so that old-mechanism code can group sizes per customer, product and finishing method.
 */
package obvatia.bl.billing;

import obvatia.bl.invgen.line.rent.InvoiceLineRentUtilityBean;

/**
 * What the old-mechanism invoice generator shares with the new mechanism's rent lines: the key of
 * the sizes invoiced per customer, product and finishing method.
 */
public class InvoiceGeneratorBasic {

	/** Equal for the same customer, product and finishing method. */
	public static class KeyFrom3Longs extends InvoiceLineRentUtilityBean.KeyFrom3Longs {

		/**
		 * Adds no fields or behaviour of its own; whatever equality the key has comes from the
		 * superclass built on the three ids.
		 */
		public KeyFrom3Longs(long customerID, long productID, long finishingMethodID) {
			super(customerID, productID, finishingMethodID);
		}
	}
}
