/*
 * Tests single bits of the options value in static methods; an instance carries only its
 * PersistentObject ID.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * The price types that the special size charge applies to, read from the setting SIZESPECIALCHARGEOPTIONS: a set of
 * flags in the order of the price types (2 rent, 3 replacement, 4 sales): 1 rent, 2 replacement, 4 sales.
 */
public class PriceTypeBySSChargeSpecialSize extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public PriceTypeBySSChargeSpecialSize(long id) {
		super(id);
	}

	public PriceTypeBySSChargeSpecialSize() {
	}

	public static boolean isForRentPrice(int ssSizeSpecialChargeOptions) {
		// For example, options 5 (1 + 4) give true for rent and sales and false for replacement;
		// all other bits are ignored.
		return (ssSizeSpecialChargeOptions & 1) != 0;
	}

	public static boolean isForReplacementPrice(int ssSizeSpecialChargeOptions) {
		return (ssSizeSpecialChargeOptions & 2) != 0;
	}

	public static boolean isForSalesPrice(int ssSizeSpecialChargeOptions) {
		// Any value with bit 4 set counts, so 6 and 7 also apply to sales.
		return (ssSizeSpecialChargeOptions & 4) != 0;
	}

}
