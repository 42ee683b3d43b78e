/*
 * Pairs a pick list line with one of its locations as a serializable value. Both references are
 * fixed at construction, and nothing here checks them for null.
 */
package obvatia.bl.garment;

import java.io.Serializable;

/** A location of a pick list line whose picked items are to be confirmed: the line and the location it is picked from. */
public class ConfirmPickedItems implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Final fields, so a pairing never changes after it is built.
	 */
	private final PickListLine pickListLine;
	private final PickListLineLocation pickListLineLocation;

	public ConfirmPickedItems(PickListLine pickListLine, PickListLineLocation pickListLineLocation) {
		this.pickListLine = pickListLine;
		this.pickListLineLocation = pickListLineLocation;
	}

	public PickListLine getPickListLine() {
		return pickListLine;
	}

	public PickListLineLocation getPickListLineLocation() {
		return pickListLineLocation;
	}
}
