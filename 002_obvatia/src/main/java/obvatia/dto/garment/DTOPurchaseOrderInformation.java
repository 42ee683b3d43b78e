/*
 * Serializable record of what was received on one purchase order line. It holds the order's
 * number, the line's ID and the received quantity, all read and written through plain accessors.
 */
package obvatia.dto.garment;

import java.io.Serializable;

public class DTOPurchaseOrderInformation implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The purchase order that the items were received on. */
	private int purchaseOrderNumber;
	/** Its line. */
	private long purchaseOrderLineID;
	/** How many of them were received onto the location. */
	private int quantityReceived;

	public int getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}

	public void setPurchaseOrderNumber(int purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}

	public long getPurchaseOrderLineID() {
		return purchaseOrderLineID;
	}

	public void setPurchaseOrderLineID(long purchaseOrderLineID) {
		this.purchaseOrderLineID = purchaseOrderLineID;
	}

	public int getQuantityReceived() {
		return quantityReceived;
	}

	public void setQuantityReceived(int quantityReceived) {
		this.quantityReceived = quantityReceived;
	}
}
