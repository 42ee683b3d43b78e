/*
 * Fills the IPOPrice contract for a price owned by a Customer, with setParentPriceObject and
 * setCustomer both writing the same field.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.IPOPrice;

/**
 * A customer's garment insurance price (per item) from its start date on.
 */
public class CustomerInsurancePrice extends PersistentObject implements IPOPrice, Serializable {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	/**
	 * A per-item price held as a double; nothing checks that it is non-negative.
	 */
	private double price;
	private Date startDate;

	public CustomerInsurancePrice(long id) {
		super(id);
	}

	public CustomerInsurancePrice() {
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
	 * Casts the parent to Customer, so any other PersistentObject type throws ClassCastException.
	 * It replaces whatever setCustomer stored before.
	 */
	public void setParentPriceObject(PersistentObject parent) {
		this.customer = (Customer) parent;
	}
}
