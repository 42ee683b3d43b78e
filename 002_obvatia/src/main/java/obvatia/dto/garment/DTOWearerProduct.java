/*
 * Read-only serializable view of a wearer's product by ID. It exposes finshingMethodId, its own
 * ID, product and size through getters only.
 */
package obvatia.dto.garment;

import java.io.Serializable;

public class DTOWearerProduct implements Serializable {

	private static final long serialVersionUID = 1L;

	private long finshingMethodId;
	private long iD;
	private long productId;
	private long sizeId;

	public long getFinshingMethodId() {
		return finshingMethodId;
	}

	public long getID() {
		return iD;
	}

	public long getProductId() {
		return productId;
	}

	public long getSizeId() {
		return sizeId;
	}
}
