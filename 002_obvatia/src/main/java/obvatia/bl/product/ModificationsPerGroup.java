/*
 * Carries nothing beyond PersistentObject's ID; each constructor either passes an ID up or leaves
 * the default.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class ModificationsPerGroup extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ModificationsPerGroup(long id) {
		super(id);
	}

	public ModificationsPerGroup() {
	}

}
