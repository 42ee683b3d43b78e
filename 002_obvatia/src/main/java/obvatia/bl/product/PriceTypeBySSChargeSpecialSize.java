package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class PriceTypeBySSChargeSpecialSize extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public PriceTypeBySSChargeSpecialSize(long p0) {
		super(p0);
	}

	public PriceTypeBySSChargeSpecialSize() {
	}

	public static boolean isForRentPrice(int p0) {
		throw new UnsupportedOperationException("PriceTypeBySSChargeSpecialSize.isForRentPrice");
	}

	public static boolean isForReplacementPrice(int p0) {
		throw new UnsupportedOperationException("PriceTypeBySSChargeSpecialSize.isForReplacementPrice");
	}

	public static boolean isForSalesPrice(int p0) {
		throw new UnsupportedOperationException("PriceTypeBySSChargeSpecialSize.isForSalesPrice");
	}

}
