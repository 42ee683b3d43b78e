/*
 * Persistent product of a supplier, holding a description and its current price as a GenericPrice.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GenericPrice;

public class SupplierProduct extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The setter stores the caller's GenericPrice object by reference, so later changes to that
	 * object show here.
	 */
	private GenericPrice actualPrice;
	private String description;

	public SupplierProduct(long id) {
		super(id);
	}

	public SupplierProduct() {
	}

	public GenericPrice getActualPrice() {
		return actualPrice;
	}

	public String getDescription() {
		return description;
	}

	public void setActualPrice(GenericPrice actualPrice) {
		this.actualPrice = actualPrice;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
