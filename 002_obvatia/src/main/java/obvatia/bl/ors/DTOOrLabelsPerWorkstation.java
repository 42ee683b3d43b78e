/*
 * Carries one workstation's label count for a product, size and finishing method, as plain ids
 * rather than loaded objects. Unlike OrLabelsPerWorkstation, it is a serializable value holder
 * with no persistence id of its own.
 */
package obvatia.bl.ors;

import java.io.Serializable;

/**
 * The number of OR labels of one product, size and finishing method to print at a workstation.
 */
public class DTOOrLabelsPerWorkstation implements Serializable {

	private static final long serialVersionUID = 1L;

	private long workstationID;
	private long productID;
	private long sizeDefinitionID;
	private long finishingMethodID;
	/**
	 * Stored as a double, so a fractional count is kept exactly as given.
	 */
	private double quantity;

	public long getWorkstationID() {
		return workstationID;
	}

	public void setWorkstationID(long workstationID) {
		this.workstationID = workstationID;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}
}
