/*
 * Pairs a PurchaseOrderLine domain object with the quantity of it to check in this time. It also
 * renders itself as a short text line.
 */
package obvatia.dto.garment;

import obvatia.bl.garment.PurchaseOrderLine;

import java.io.Serializable;

public class DTOPurchaseOrderLine implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The purchase order line checked in. */
	private PurchaseOrderLine purchaseOrderLine;
	/** What of the line is checked in now. */
	private int quantityToCheckIn;

	public PurchaseOrderLine getPurchaseOrderLine() {
		return purchaseOrderLine;
	}

	public void setPurchaseOrderLine(PurchaseOrderLine purchaseOrderLine) {
		this.purchaseOrderLine = purchaseOrderLine;
	}

	public int getQuantityToCheckIn() {
		return quantityToCheckIn;
	}

	public void setQuantityToCheckIn(int quantityToCheckIn) {
		this.quantityToCheckIn = quantityToCheckIn;
	}

	/** Product, size and the quantity to check in, as the check-in list shows the line. */
	public String toString() {
		// Needs the line, its product and its size definition all set; a null anywhere in that
		// chain throws a NullPointerException. For product code A, size code M and quantity 3, the
		// text reads "A M: 3".
		return purchaseOrderLine.getProduct().getCode() + " " + purchaseOrderLine.getSizeDefinition().getCode() + ": " + quantityToCheckIn;
	}
}
