/*
 * Persistent customer reference of a work order, with only the identity it takes from
 * PersistentObject.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class WorkOrderReferenceCustomer extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public WorkOrderReferenceCustomer() {
	}

	public WorkOrderReferenceCustomer(long id) {
		super(id);
	}
}
