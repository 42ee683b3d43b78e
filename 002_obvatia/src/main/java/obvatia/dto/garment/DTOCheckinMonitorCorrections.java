/*
 * Serializable pairing of a purchase order line ID with a signed correction to its checked-in
 * count.
 */
package obvatia.dto.garment;

import java.io.Serializable;

public class DTOCheckinMonitorCorrections implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The purchase order line whose checked-in quantity is corrected. */
	private long purchaseOrderLineID;

	/** What the checked-in quantity is corrected by (less: negative). */
	private int quantityCorrection;

	public long getPurchaseOrderLineID() {
		return purchaseOrderLineID;
	}

	public void setPurchaseOrderLineID(long purchaseOrderLineID) {
		this.purchaseOrderLineID = purchaseOrderLineID;
	}

	public int getQuantityCorrection() {
		return quantityCorrection;
	}

	public void setQuantityCorrection(int quantityCorrection) {
		this.quantityCorrection = quantityCorrection;
	}
}
