/*
 * A persistent entity carrying only PersistentObject's state, created empty or for a given id.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class Budget2 extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public Budget2() {
	}

	public Budget2(long id) {
		super(id);
	}
}
