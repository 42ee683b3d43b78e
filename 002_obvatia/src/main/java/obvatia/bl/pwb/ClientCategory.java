/*
 * Persistent category entity with no fields of its own; clients refer to it through
 * ClientResident.
 */
package obvatia.bl.pwb;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

/** The category of a resident client, which decides what the capped client invoices charge it. */
public class ClientCategory extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ClientCategory() {
	}

	public ClientCategory(long id) {
		setID(id);
	}
}
