/*
 * Persistent inventory category that adds only a category code to the ID kept by PersistentObject.
 * The long constructor sets that ID through setID.
 */
package obvatia.bl.pwb;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class InventoryCategory extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public InventoryCategory() {
	}

	public InventoryCategory(long id) {
		setID(id);
	}

	private String categoryCode;

	public String getCategoryCode() {
		return categoryCode;
	}

	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}
}
