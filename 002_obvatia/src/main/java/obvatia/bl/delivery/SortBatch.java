/*
 * A persistent record with no fields of its own beyond what PersistentObject holds.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class SortBatch extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public SortBatch() {
	}

	public SortBatch(long id) {
		super(id);
	}
}
