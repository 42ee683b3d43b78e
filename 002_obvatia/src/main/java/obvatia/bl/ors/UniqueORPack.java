/*
 * A persistent object with only its inherited id; nothing else is stored in it.
 */
package obvatia.bl.ors;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class UniqueORPack extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public UniqueORPack() {
	}

	public UniqueORPack(long id) {
		setID(id);
	}
}
