/*
 * A persistent object with no fields of its own; the id constructor hands the id to the
 * PersistentObject constructor.
 */
package obvatia.bl.webservice.LinenAssist;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class PrdU extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public PrdU() {
	}

	public PrdU(long id) {
		super(id);
	}
}
