/*
 * A persistent purchase order approval that carries only its id, passed on to PersistentObject.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class PurchaseOrderApproval extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public PurchaseOrderApproval() {
	}

	public PurchaseOrderApproval(long id) {
		super(id);
	}
}
