/*
 * Refers to one AggSupplierProductSize, which can be read here only through its getter; it stores
 * nothing else besides PersistentObject's ID.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class ProdSizeAggSupplProdSize extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private AggSupplierProductSize aggSupplierProductSize;

	public ProdSizeAggSupplProdSize(long id) {
		super(id);
	}

	public ProdSizeAggSupplProdSize() {
	}

	public AggSupplierProductSize getAggSupplierProductSize() {
		return aggSupplierProductSize;
	}

}
