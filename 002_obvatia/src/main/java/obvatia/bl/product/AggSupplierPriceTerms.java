package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class AggSupplierPriceTerms extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public AggSupplierPriceTerms(long id) {
		super(id);
	}

	public AggSupplierPriceTerms() {
	}

}
