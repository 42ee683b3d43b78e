/*
 * Holds the modifications of one group in a raw list. The list is stored and returned as the same
 * object the caller passed, and it is null until set.
 */
package obvatia.bl.product;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class ModificationGroup extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList modifications;

	public ModificationGroup(long id) {
		super(id);
	}

	public ModificationGroup() {
	}

	public ArrayList getModifications() {
		return modifications;
	}

	public void setModifications(ArrayList modifications) {
		this.modifications = modifications;
	}

}
