/*
 * A persistent purchase order line detail that carries only its id, passed on to PersistentObject.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class PurchaseOrderLineDetail extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public PurchaseOrderLineDetail() {
	}

	public PurchaseOrderLineDetail(long id) {
		super(id);
	}
}
