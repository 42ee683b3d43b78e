/*
 * A persistent location row of a pick list line holding two counts: processCompletePicking books
 * out qtyToPick normally and qtyPicked for a line picked with differences. Both are ints that stay
 * 0 until set.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class PickListLineLocation extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int qtyPicked;
	private int qtyToPick;

	public PickListLineLocation() {
	}

	public PickListLineLocation(long id) {
		super(id);
	}

	public int getQtyPicked() {
		return qtyPicked;
	}

	public int getQtyToPick() {
		return qtyToPick;
	}

	public void setQtyPicked(int qtyPicked) {
		this.qtyPicked = qtyPicked;
	}

	public void setQtyToPick(int qtyToPick) {
		this.qtyToPick = qtyToPick;
	}
}
