package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class AggSupplierOrderingTerms extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public AggSupplierOrderingTerms(long id) {
		super(id);
	}

	public AggSupplierOrderingTerms() {
	}

}
