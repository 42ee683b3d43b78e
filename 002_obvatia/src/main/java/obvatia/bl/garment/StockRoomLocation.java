/*
 * A place inside a stock room given by area, location and row codes; the service keeps unique and,
 * with the setting, non-unique quantities per location and records it on stock transactions and
 * unique items.
 */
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

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public void setRowCode(String rowCode) {
		this.rowCode = rowCode;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}
}
