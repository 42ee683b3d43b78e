package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class PriceTypeBySSChargeSpecialSize extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public PriceTypeBySSChargeSpecialSize(long id) {
		super(id);
	}

	public PriceTypeBySSChargeSpecialSize() {
	}

	public static boolean isForRentPrice(int ssSizeSpecialChargeOptions) {
		throw new UnsupportedOperationException("PriceTypeBySSChargeSpecialSize.isForRentPrice");
	}

	public static boolean isForReplacementPrice(int ssSizeSpecialChargeOptions) {
		throw new UnsupportedOperationException("PriceTypeBySSChargeSpecialSize.isForReplacementPrice");
	}

	public static boolean isForSalesPrice(int ssSizeSpecialChargeOptions) {
		throw new UnsupportedOperationException("PriceTypeBySSChargeSpecialSize.isForSalesPrice");
	}

}
