/*
 * A persistent type with no fields of its own; its constructors only optionally pass an id to
 * PersistentObject.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class SrpgApparelCenter extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public SrpgApparelCenter() {
	}

	public SrpgApparelCenter(long id) {
		super(id);
	}
}
