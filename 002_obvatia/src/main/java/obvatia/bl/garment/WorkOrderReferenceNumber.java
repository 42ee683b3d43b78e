/*
 * Persistent reference number of a work order, with no fields beyond those of PersistentObject.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class WorkOrderReferenceNumber extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public WorkOrderReferenceNumber() {
	}

	public WorkOrderReferenceNumber(long id) {
		super(id);
	}
}
