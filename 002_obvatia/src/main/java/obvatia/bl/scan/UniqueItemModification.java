/*
 * A serializable modification of a unique item, built empty or with its id passed to Modification.
 */
package obvatia.bl.scan;

import obvatia.bl.product.Modification;

import java.io.Serializable;

public class UniqueItemModification extends Modification implements Serializable {

	private static final long serialVersionUID = 1L;

	public UniqueItemModification() {
	}

	public UniqueItemModification(long id) {
		super(id);
	}
}
