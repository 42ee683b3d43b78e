/*
 * Persistent reservation of a work order line emblem, holding only the identity that
 * PersistentObject gives it.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class WorkOrderLineEmblemReservation extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public WorkOrderLineEmblemReservation() {
	}

	public WorkOrderLineEmblemReservation(long id) {
		super(id);
	}
}
