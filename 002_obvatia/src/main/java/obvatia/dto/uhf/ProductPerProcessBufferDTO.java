/*
 * Immutable serializable pair of a product id and an item count. The constructor sets both once,
 * and they are only read back through the getters.
 */
package obvatia.dto.uhf;

import java.io.Serializable;

/** A product and the number of its items in a production process buffer. */
public class ProductPerProcessBufferDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long productID;
	private final int numberOfItems;

	public ProductPerProcessBufferDTO(long productID, int numberOfItems) {
		this.productID = productID;
		this.numberOfItems = numberOfItems;
	}

	public long getProductID() {
		return productID;
	}

	public int getNumberOfItems() {
		return numberOfItems;
	}
}
