/*
 * Adds no state to PersistentObject: an instance is built empty, or with an id that is passed up
 * to it.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class StockRoomServicingBU extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public StockRoomServicingBU() {
	}

	public StockRoomServicingBU(long id) {
		super(id);
	}
}
