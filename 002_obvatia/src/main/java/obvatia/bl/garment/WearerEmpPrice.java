/*
 * Holds a price and a start date for one WearerEmployment, stored as given. WearerEmployment keeps
 * no list of these, so the link runs only from price to employment.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;
import java.sql.Date;

public class WearerEmpPrice extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A double that reads 0 until set, so a missing price and a zero price look the same.
	 */
	private double price;
	private Date startDate;
	private WearerEmployment wearerEmployment;

	public WearerEmpPrice() {
	}

	public WearerEmpPrice(long id) {
		super(id);
	}

	public double getPrice() {
		return price;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}
}
