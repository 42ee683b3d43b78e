/*
 * Persistent entity with no fields of its own; both constructors only set up the inherited part.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class SupplierModel extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public SupplierModel(long id) {
		super(id);
	}

	public SupplierModel() {
	}

}
