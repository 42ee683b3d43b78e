/*
 * A persistent OOS action that carries only its id, which the id constructor passes to
 * PersistentObject.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class OOSAction extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public OOSAction() {
	}

	public OOSAction(long id) {
		super(id);
	}
}
