package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class StockRoom extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private boolean isFixedStockroom;
	private String managedByBU;

	public StockRoom() {
	}

	public StockRoom(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public String getManagedByBU() {
		return managedByBU;
	}

	public boolean isFixedStockroom() {
		return isFixedStockroom;
	}
}
