/*
 * Persistent object with no fields of its own; the long constructor only sets its ID.
 */
package obvatia.bl.pwb;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class ResidentialItemScan extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ResidentialItemScan() {
	}

	public ResidentialItemScan(long id) {
		setID(id);
	}
}
