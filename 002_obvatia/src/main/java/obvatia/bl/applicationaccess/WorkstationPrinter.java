/*
 * Persistent record with only the ID it inherits from PersistentObject; the long constructor sets
 * that ID via setID.
 */
package obvatia.bl.applicationaccess;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class WorkstationPrinter extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public WorkstationPrinter() {
	}

	public WorkstationPrinter(long id) {
		setID(id);
	}
}
