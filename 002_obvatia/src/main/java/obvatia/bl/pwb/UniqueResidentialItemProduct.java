/*
 * Persistent object with no fields of its own; the long constructor only sets its ID through
 * setID.
 */
package obvatia.bl.pwb;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class UniqueResidentialItemProduct extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public UniqueResidentialItemProduct() {
	}

	public UniqueResidentialItemProduct(long id) {
		setID(id);
	}
}
