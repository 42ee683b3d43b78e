/*
 * The base of all general prices here: the amount, the date it applies from, an int priority, the
 * id of a ratifying user and the general price list it belongs to. Subclasses add the selectors
 * that say which product, size, charge or category the price is for.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;

public class GenericPrice extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private GeneralPriceList generalPriceList;
	private double price;
	private int priority;
	/**
	 * Stored as a raw long id, not as a user object; 0 until set.
	 */
	private long ratificationUserID;
	private Date startDate;

	public GenericPrice(long id) {
		super(id);
	}

	public GenericPrice() {
	}

	public GeneralPriceList getGeneralPriceList() {
		return generalPriceList;
	}

	public double getPrice() {
		return price;
	}

	public int getPriority() {
		return priority;
	}

	public long getRatificationUserID() {
		return ratificationUserID;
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

	public void setGeneralPriceList(GeneralPriceList generalPriceList) {
		this.generalPriceList = generalPriceList;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setRatificationUserID(long ratificationUserID) {
		this.ratificationUserID = ratificationUserID;
	}

}
