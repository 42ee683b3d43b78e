/*
 * Persistent object with no fields of its own; the long constructor only passes its ID on.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class FinalInspectionScannedItem extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public FinalInspectionScannedItem() {
	}

	public FinalInspectionScannedItem(long id) {
		super(id);
	}
}
