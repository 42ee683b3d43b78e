/*
 * A persistent pick list line whose only state is whether it was picked with differences. In
 * processCompletePicking that flag decides whether qtyPicked or qtyToPick is booked out.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class PickListLine extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean isPickWithDiff;

	public PickListLine() {
	}

	public PickListLine(long id) {
		super(id);
	}

	public boolean isPickWithDiff() {
		return isPickWithDiff;
	}

	public void setPickWithDiff(boolean PickWithDiff) {
		this.isPickWithDiff = PickWithDiff;
	}
}
