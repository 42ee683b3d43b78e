/*
 * A persisted record of one free-of-charge adjustment, a date paired with a whole-number quantity,
 * with an id constructor that passes the id to PersistentObject and a no-argument one that leaves
 * the fields unset.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;

public class FreeOfChargeAdjustment extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The day the adjustment applies to and the quantity delivered free of charge on it. */
	private Date adjustmentDate;
	private int quantity;

	public FreeOfChargeAdjustment(long id) {
		super(id);
	}

	/**
	 * Leaves adjustmentDate null and quantity 0 until the setters run.
	 */
	public FreeOfChargeAdjustment() {
	}


	public Date getAdjustmentDate() {
		return adjustmentDate;
	}

	public void setAdjustmentDate(Date adjustmentDate) {
		this.adjustmentDate = adjustmentDate;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
