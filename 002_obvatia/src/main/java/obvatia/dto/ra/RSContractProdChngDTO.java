/*
 * Holds a contract product id with a number of changes and a rent price, all set once by the
 * constructor.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class RSContractProdChngDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long contractProduct_id;
	private int changes;
	private double rentPrice;

	public RSContractProdChngDTO(long contractProduct_id, int changes, double rentPrice) {
		this.contractProduct_id = contractProduct_id;
		this.changes = changes;
		this.rentPrice = rentPrice;
	}
}
