/*
 * Persistent record with no fields of its own; it holds only what PersistentObject holds, such as
 * the id passed to its constructor.
 */
package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class HFReaderConfiguration extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public HFReaderConfiguration() {
	}

	public HFReaderConfiguration(long id) {
		super(id);
	}
}
