/*
 * A special scan, carrying no data beyond the ID that PersistentObject holds.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class SpecialScan extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public SpecialScan() {
	}

	public SpecialScan(long id) {
		super(id);
	}
}
