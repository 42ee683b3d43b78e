/*
 * Represents a garment batch by its persistent id alone; it has no fields of its own.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class GarmentBatch extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public GarmentBatch() {
	}

	public GarmentBatch(long id) {
		super(id);
	}
}
