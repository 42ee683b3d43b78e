/*
 * A persistent purchase requisition that carries only its id, passed on to PersistentObject.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class PurchaseRequisition extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public PurchaseRequisition() {
	}

	public PurchaseRequisition(long id) {
		super(id);
	}
}
