/*
 * Holds a product's id, code and type of merchandise, all fixed by its only constructor. There is
 * no no-argument constructor.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class ProductDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long product_id;
	private String code;
	private int typeOfMerchandise;

	public ProductDTO(long product_id, String code, int typeOfMerchandise) {
		this.product_id = product_id;
		this.code = code;
		this.typeOfMerchandise = typeOfMerchandise;
	}
}
