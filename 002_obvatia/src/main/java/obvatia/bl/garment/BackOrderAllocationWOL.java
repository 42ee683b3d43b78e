/*
 * A persistent entity with no fields of its own, created empty or for a known id through
 * PersistentObject.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class BackOrderAllocationWOL extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public BackOrderAllocationWOL() {
	}

	public BackOrderAllocationWOL(long id) {
		super(id);
	}
}
