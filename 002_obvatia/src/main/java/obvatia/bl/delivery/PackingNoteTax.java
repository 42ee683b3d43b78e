/*
 * A persistent record with no fields of its own beyond what PersistentObject holds, such as the ID
 * passed to the second constructor.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class PackingNoteTax extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public PackingNoteTax() {
	}

	public PackingNoteTax(long id) {
		super(id);
	}
}
