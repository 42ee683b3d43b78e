/*
 * Pairs a work order line ID with a number of checked-in items. It is a serializable row alongside
 * the other check-in monitor objects.
 */
package obvatia.dto.garment;

import java.io.Serializable;

public class DTOCheckinMonitorLinkedWOLines implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The work order line the checked-in items are prepared for. */
	private long workOrderLineID;

	/** How many of them. */
	private int quantity;

	public long getWorkOrderLineID() {
		return workOrderLineID;
	}

	public void setWorkOrderLineID(long workOrderLineID) {
		this.workOrderLineID = workOrderLineID;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
