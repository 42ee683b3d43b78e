/*
 * A persistent default price with an amount and a start date. As an IPOPrice, it is tied to a
 * wearer function through the parent setter.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;
import java.sql.Date;

public class DefaultWearerPrice extends PersistentObject implements IPOPrice, Serializable {

	private static final long serialVersionUID = 1L;

	private double price;
	private Date startDate;

	public DefaultWearerPrice() {
	}

	public DefaultWearerPrice(long id) {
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

	/** The wearer function whose default price this is. */
	private WearerFunction wearerFunction;

	public WearerFunction getWearerFunction() {
		return wearerFunction;
	}

	/**
	 * The parent is cast to WearerFunction, so any other PersistentObject throws
	 * ClassCastException. A null parent clears the link.
	 */
	public void setParentPriceObject(PersistentObject parent) {
		this.wearerFunction = (WearerFunction) parent;
	}
}
