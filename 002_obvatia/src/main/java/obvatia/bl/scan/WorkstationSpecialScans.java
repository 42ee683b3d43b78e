/*
 * A serializable PersistentObject with no state of its own; the id constructor passes the id up.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class WorkstationSpecialScans extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public WorkstationSpecialScans() {
	}

	public WorkstationSpecialScans(long id) {
		super(id);
	}
}
