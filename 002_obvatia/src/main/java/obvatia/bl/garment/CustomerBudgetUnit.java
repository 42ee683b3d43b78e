/*
 * A persistent entity with no fields of its own, built empty or for a given id through
 * PersistentObject.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class CustomerBudgetUnit extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public CustomerBudgetUnit() {
	}

	public CustomerBudgetUnit(long id) {
		super(id);
	}
}
