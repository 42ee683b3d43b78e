/*
 * Persistent remark entity with no fields of its own, built either empty or with an id.
 */
package obvatia.bl.pwb;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class CustomerClientDelNoteRemark extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public CustomerClientDelNoteRemark() {
	}

	public CustomerClientDelNoteRemark(long id) {
		setID(id);
	}
}
