/*
 * A persistent pick list line origin that carries only its id, passed on to PersistentObject.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class PickListLineOrigin extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public PickListLineOrigin() {
	}

	public PickListLineOrigin(long id) {
		super(id);
	}
}
