package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class StockRoomLocation extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String areaCode;
	private String locationCode;
	private String rowCode;

	public StockRoomLocation() {
	}

	public StockRoomLocation(long id) {
		super(id);
	}

	public String getAreaCode() {
		return areaCode;
	}

	public String getLocationCode() {
		return locationCode;
	}

	public String getRowCode() {
		return rowCode;
	}
}
