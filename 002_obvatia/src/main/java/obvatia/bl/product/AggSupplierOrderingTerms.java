/*
 * Stores a supplier's minimum order quantity for one object, naming that object by level and ID
 * instead of by reference.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/** The least quantity that a supplier takes an order for, set at a level (1 the supplier, 2 a supplier model, 3 a supplier product, 4 its size) for the object of that level (the parent). */
public class AggSupplierOrderingTerms extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int level;
	/**
	 * A bare ID: the kind of object it points to follows only from level, and nothing here checks
	 * that the pair matches a real object.
	 */
	private long parentID;
	/**
	 * Defaults to false, so a new instance reads as inactive until it is set.
	 */
	private boolean active;
	private int minimumQuantity;

	public AggSupplierOrderingTerms(long id) {
		super(id);
	}

	public AggSupplierOrderingTerms() {
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public long getParentID() {
		return parentID;
	}

	public void setParentID(long parentID) {
		this.parentID = parentID;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getMinimumQuantity() {
		return minimumQuantity;
	}

	public void setMinimumQuantity(int minimumQuantity) {
		this.minimumQuantity = minimumQuantity;
	}
}
