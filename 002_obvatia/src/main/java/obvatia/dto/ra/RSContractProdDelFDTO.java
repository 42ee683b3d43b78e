/*
 * Holds a contract product id, a delivery frequency and a rent price, fixed once by the
 * constructor.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class RSContractProdDelFDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long contractProduct_id;
	private int deliveryFrequency;
	private double rentPrice;

	public RSContractProdDelFDTO(long contractProduct_id, int deliveryFrequency, double rentPrice) {
		this.contractProduct_id = contractProduct_id;
		this.deliveryFrequency = deliveryFrequency;
		this.rentPrice = rentPrice;
	}
}
