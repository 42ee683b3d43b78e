/*
 * A plain holder of a location type's code, description and three flags, with getters and setters
 * only. MoveStockProcess casts a stock room's overflow location types to this class and collects
 * their IDs to decide which locations a move may take stock from.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

/** A type of stock room location (LOCATIONTYPE), and how a stock room that has it uses it (STOCKROOMLOCATIONTYPE). */
public class LocationType extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	/** Whether its locations are overflow locations that are picked from. */
	private boolean overflowPick;
	/** Whether its locations are service locations (a move from or to them is a service). */
	private boolean service;
	/** Whether the stock room stores stock on its locations. */
	private boolean stockStore;

	/**
	 * An instance built this way has all three flags false and both strings null until they are
	 * set.
	 */
	public LocationType() {
	}

	public LocationType(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isOverflowPick() {
		return overflowPick;
	}

	public void setOverflowPick(boolean overflowPick) {
		this.overflowPick = overflowPick;
	}

	public boolean isService() {
		return service;
	}

	public void setService(boolean service) {
		this.service = service;
	}

	public boolean isStockStore() {
		return stockStore;
	}

	public void setStockStore(boolean stockStore) {
		this.stockStore = stockStore;
	}
}
