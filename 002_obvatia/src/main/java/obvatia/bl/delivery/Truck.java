/*
 * Holds a truck as a persistent record: a code and the stock room location it is tied to, set and
 * read through plain accessors.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockRoomLocation;

import java.io.Serializable;

public class Truck extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Null until set, and the getter returns it as stored.
	 */
	private StockRoomLocation stockRoomLocation;

	public Truck() {
	}

	public Truck(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public StockRoomLocation getStockRoomLocation() {
		return stockRoomLocation;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setStockRoomLocation(StockRoomLocation stockRoomLocation) {
		this.stockRoomLocation = stockRoomLocation;
	}
}
