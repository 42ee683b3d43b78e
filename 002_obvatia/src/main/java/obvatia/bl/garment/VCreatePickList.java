/*
 * Adds no state to PersistentObject; it is built empty, or with an id that is passed up.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class VCreatePickList extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public VCreatePickList() {
	}

	public VCreatePickList(long id) {
		super(id);
	}
}
