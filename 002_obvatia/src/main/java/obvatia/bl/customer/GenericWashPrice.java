/*
 * Adds no fields to GenericPrice; it only gives wash prices a type of their own.
 */
package obvatia.bl.customer;

import java.io.Serializable;

public class GenericWashPrice extends GenericPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	public GenericWashPrice(long id) {
		super(id);
	}

	public GenericWashPrice() {
	}

}
