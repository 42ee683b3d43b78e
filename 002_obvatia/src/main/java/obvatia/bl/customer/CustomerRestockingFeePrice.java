/*
 * Stores one restocking fee price of a customer with its start date. The customer can be attached
 * through setCustomer or through the IPOPrice parent setter that generic price code uses.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.IPOPrice;

/**
 * A customer's restocking fee price (per item taken out of circulation) from its start date on.
 */
public class CustomerRestockingFeePrice extends PersistentObject implements IPOPrice, Serializable {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private double price;
	private Date startDate;

	public CustomerRestockingFeePrice(long id) {
		super(id);
	}

	public CustomerRestockingFeePrice() {
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * Writes the same field as setCustomer; a parent that is not a Customer makes the cast throw
	 * ClassCastException.
	 */
	public void setParentPriceObject(PersistentObject parent) {
		this.customer = (Customer) parent;
	}
}
