/*
 * Persistent reservation for a work order line, carrying no data of its own beyond
 * PersistentObject.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class WorkOrderLineReservation extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public WorkOrderLineReservation() {
	}

	public WorkOrderLineReservation(long id) {
		super(id);
	}
}
