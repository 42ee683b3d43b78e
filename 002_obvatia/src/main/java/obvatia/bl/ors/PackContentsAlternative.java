/*
 * A persistent object that carries only its inherited id; it declares no fields of its own.
 */
package obvatia.bl.ors;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class PackContentsAlternative extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public PackContentsAlternative() {
	}

	public PackContentsAlternative(long id) {
		setID(id);
	}
}
