/*
 * A Product subtype for OR packs that adds no fields and passes the id on to Product's
 * constructor.
 */
package obvatia.bl.ors;

import java.io.Serializable;

import obvatia.bl.product.Product;

public class ProductORPack extends Product implements Serializable {

	private static final long serialVersionUID = 1L;

	public ProductORPack() {
	}

	public ProductORPack(long id) {
		super(id);
	}
}
