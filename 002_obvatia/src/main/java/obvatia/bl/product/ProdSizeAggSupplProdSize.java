package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class ProdSizeAggSupplProdSize extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private AggSupplierProductSize aggSupplierProductSize;

	public ProdSizeAggSupplProdSize(long p0) {
		super(p0);
	}

	public ProdSizeAggSupplProdSize() {
	}

	public AggSupplierProductSize getAggSupplierProductSize() {
		return aggSupplierProductSize;
	}

}
