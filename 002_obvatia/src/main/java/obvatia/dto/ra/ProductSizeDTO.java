/*
 * Its equals and hashCode together let it serve as a HashMap key or HashSet element keyed by the
 * two ids.
 */
package obvatia.dto.ra;

import java.io.Serializable;

/** A product in a size, by their ids; equal to another of the same product and size. */
public class ProductSizeDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long productID;
	private long sizeDefinitionID;

	public ProductSizeDTO(long productID, long sizeDefinitionID) {
		this.productID = productID;
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public long getProductID() {
		return productID;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	@Override
	public boolean equals(Object other) {
		// The instanceof check also rejects null, so equals(null) is false. A subclass instance
		// with the same two ids still counts as equal.
		return other instanceof ProductSizeDTO && ((ProductSizeDTO) other).productID == productID && ((ProductSizeDTO) other).sizeDefinitionID == sizeDefinitionID;
	}

	@Override
	public int hashCode() {
		// Equal objects get the same hash. For example, product 2 with size 3 gives 2*31+3 = 65,
		// while product 3 with size 2 gives 95, so the order of the ids matters.
		return Long.hashCode(productID) * 31 + Long.hashCode(sizeDefinitionID);
	}
}
