/*
 * An id-only persistent record, made empty or for a known id, with no other fields.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class Stay extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public Stay() {
	}

	public Stay(long id) {
		super(id);
	}
}
