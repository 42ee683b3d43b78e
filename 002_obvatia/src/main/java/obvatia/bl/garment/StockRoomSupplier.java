package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class StockRoomSupplier extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public StockRoomSupplier() {
	}

	public StockRoomSupplier(long id) {
		super(id);
	}
}
