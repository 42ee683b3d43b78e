/*
 * Persistent object with no fields of its own; the long constructor only sets its ID through
 * setID.
 */
package obvatia.bl.pwb;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class InventoryCategoryProduct extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public InventoryCategoryProduct() {
	}

	public InventoryCategoryProduct(long id) {
		setID(id);
	}
}
