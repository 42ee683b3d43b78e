/*
 * A stock room identified by its code, which toString returns, flagged as fixed or not and managed
 * by a business unit. The service takes the one of highest priority for a business unit to find
 * default suppliers.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

import java.io.Serializable;

public class StockRoom extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private boolean isFixedStockroom;
	private BusinessUnit managedByBU;

	public StockRoom() {
	}

	public StockRoom(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public BusinessUnit getManagedByBU() {
		return managedByBU;
	}

	public boolean isFixedStockroom() {
		return isFixedStockroom;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setManagedByBU(BusinessUnit managedByBU) {
		this.managedByBU = managedByBU;
	}

	public void setFixedStockroom(boolean isFixedStockroom) {
		this.isFixedStockroom = isFixedStockroom;
	}

	/**
	 * Returns the code as is, so a stock room without a code gives null.
	 */
	public String toString() {
		return code;
	}
}
