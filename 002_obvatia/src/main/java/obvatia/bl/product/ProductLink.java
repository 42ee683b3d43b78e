/*
 * A serializable persistent link that adds no fields; its only data is what PersistentObject keeps
 * from the id constructor.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class ProductLink extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ProductLink(long id) {
		super(id);
	}

	public ProductLink() {
	}

}
