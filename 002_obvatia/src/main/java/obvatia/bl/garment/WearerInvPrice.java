/*
 * Price record with a start date for a WearerInventory; because it implements IPOPrice it can be
 * stored in WearerInventory's actualPrice. The fields are set and read plainly, with no validation
 * of price or date.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;
import java.sql.Date;

public class WearerInvPrice extends PersistentObject implements Serializable, IPOPrice {

	private static final long serialVersionUID = 1L;

	/**
	 * Typed as PersistentObject, so any persistent object may be stored here; this class offers
	 * only a setter for it.
	 */
	private PersistentObject parentPriceObject;
	private double price;
	private Date startDate;
	private WearerInventory wearerInventory;

	public WearerInvPrice() {
	}

	public WearerInvPrice(long id) {
		super(id);
	}

	public double getPrice() {
		return price;
	}

	public Date getStartDate() {
		return startDate;
	}

	public WearerInventory getWearerInventory() {
		return wearerInventory;
	}

	public void setParentPriceObject(PersistentObject parentPriceObject) {
		this.parentPriceObject = parentPriceObject;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setWearerInventory(WearerInventory wearerInventory) {
		this.wearerInventory = wearerInventory;
	}
}
