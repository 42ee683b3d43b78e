/*
 * Has no fields of its own; both constructors defer to PersistentObject, and the second passes an
 * id.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class VStockRoomPerRoute extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public VStockRoomPerRoute() {
	}

	public VStockRoomPerRoute(long id) {
		super(id);
	}
}
