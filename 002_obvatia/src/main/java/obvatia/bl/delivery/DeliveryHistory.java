/*
 * Holds no fields of its own: only the id that its second constructor passes to PersistentObject.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class DeliveryHistory extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public DeliveryHistory() {
	}

	public DeliveryHistory(long id) {
		super(id);
	}
}
