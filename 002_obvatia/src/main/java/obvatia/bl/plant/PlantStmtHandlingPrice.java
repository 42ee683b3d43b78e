/*
 * Holds one dated statement handling price of a plant. The plant is set only through
 * setParentPriceObject, whatever parent it is handed.
 */
package obvatia.bl.plant;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.IPOPrice;

/**
 * A price of the statement handling fee of a plant from its start date on.
 */
public class PlantStmtHandlingPrice extends PersistentObject implements IPOPrice, Serializable {

	private static final long serialVersionUID = 1L;

	private Plant plant;
	private double price;
	private Date startDate;

	public PlantStmtHandlingPrice(long id) {
		super(id);
	}

	public PlantStmtHandlingPrice() {
	}

	public Plant getPlant() {
		return plant;
	}

	public double getPrice() {
		return price;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setParentPriceObject(PersistentObject parent) {
		// The parent must be a Plant: any other PersistentObject fails here with
		// ClassCastException, and null leaves the plant null.
		this.plant = (Plant) parent;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
}
