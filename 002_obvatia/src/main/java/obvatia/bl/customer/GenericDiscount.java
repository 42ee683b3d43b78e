/*
 * The base of the general discounts: a double discount and the date it applies from, persisted
 * through PersistentObject.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;

public class GenericDiscount extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A plain double with no range or unit check; 0.0 until set.
	 */
	private double discount;
	private Date startDate;

	public GenericDiscount(long id) {
		super(id);
	}

	public GenericDiscount() {
	}

	public double getDiscount() {
		return discount;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

}
