/*
 * Holds a filter choice of product group, product and size definition ids, each read and written
 * through its getter and setter. All three default to 0 on a new instance. Setting one id never
 * clears or checks the others.
 */
package obvatia.dto.uhf;

import java.io.Serializable;

public class FilterOptionsMonitorSelectionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long productGroupID;
	private long productID;
	private long sizeDefinitionID;

	public long getProductGroupID() {
		return productGroupID;
	}

	public long getProductID() {
		return productID;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setProductGroupID(long productGroupID) {
		this.productGroupID = productGroupID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}
}
