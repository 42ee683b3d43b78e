/*
 * Persistent record that carries only the ID it inherits from PersistentObject; the long
 * constructor sets that ID through setID.
 */
package obvatia.bl.applicationaccess;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class PrinterPerWorkstation extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public PrinterPerWorkstation() {
	}

	public PrinterPerWorkstation(long id) {
		setID(id);
	}
}
