/*
 * Persistent record with only the identity inherited from PersistentObject; conversion lines and
 * conversion sizes refer to it.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class ProductConversion extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ProductConversion(long id) {
		super(id);
	}

	public ProductConversion() {
	}

}
