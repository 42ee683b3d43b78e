/*
 * Points to the Product that is out of service and holds nothing else; the reference is null until
 * set.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/** A product taken out of service. */
public class OutOfServiceProduct extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Product product;

	public OutOfServiceProduct(long id) {
		super(id);
	}

	public OutOfServiceProduct() {
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}
}
