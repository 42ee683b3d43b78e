/*
 * A persistent purchase order line confirmation that carries only its id, passed on to
 * PersistentObject.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class POLineConfirmation extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public POLineConfirmation() {
	}

	public POLineConfirmation(long id) {
		super(id);
	}
}
