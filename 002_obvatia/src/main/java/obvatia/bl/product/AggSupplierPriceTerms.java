/*
 * Works like AggSupplierOrderingTerms, with the same level, parent ID and active flag, but holds a
 * double price in place of a minimum quantity.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/** The price at which a supplier sells, set at a level (1 the supplier, 2 a supplier model, 3 a supplier product, 4 its size) for the object of that level (the parent). */
public class AggSupplierPriceTerms extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int level;
	/**
	 * Read it together with level; the ID alone does not say whether it names a supplier, a model,
	 * a product or a size.
	 */
	private long parentID;
	private boolean active;
	/**
	 * A double, so sums of prices can show binary rounding; it is zero until set.
	 */
	private double price;

	public AggSupplierPriceTerms(long id) {
		super(id);
	}

	public AggSupplierPriceTerms() {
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

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}
