/*
 * One row of a check-in monitor. It links a purchase order line and a grade reservation by ID to a
 * count of checked-in items. Everything is set and read through plain accessors.
 */
package obvatia.dto.garment;

import java.io.Serializable;

public class DTOCheckinMonitor implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The purchase order line whose items were checked in. */
	private long purchaseOrderLineID;
	/** The grade reservation they were checked in to. */
	private long stockReservationPerGradeID;
	/** How many of them still lie on the check-in location. */
	private int quantityCheckedIn;

	public long getPurchaseOrderLineID() {
		return purchaseOrderLineID;
	}

	public void setPurchaseOrderLineID(long purchaseOrderLineID) {
		this.purchaseOrderLineID = purchaseOrderLineID;
	}

	public long getStockReservationPerGradeID() {
		return stockReservationPerGradeID;
	}

	public void setStockReservationPerGradeID(long stockReservationPerGradeID) {
		this.stockReservationPerGradeID = stockReservationPerGradeID;
	}

	public int getQuantityCheckedIn() {
		return quantityCheckedIn;
	}

	public void setQuantityCheckedIn(int quantityCheckedIn) {
		this.quantityCheckedIn = quantityCheckedIn;
	}
}
