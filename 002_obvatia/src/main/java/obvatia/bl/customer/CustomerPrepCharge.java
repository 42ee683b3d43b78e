/*
 * Stores one prep charge price of a customer, keyed by an issue reason id and a start date. The
 * customer can be attached directly or through the generic IPOPrice parent setter, and both routes
 * write the same field.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.IPOPrice;

/**
 * A customer's prep charge price (per issued item) for an issue reason (none: -1) from its start date on.
 */
public class CustomerPrepCharge extends PersistentObject implements IPOPrice, Serializable {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private double price;
	private Date startDate;
	/**
	 * Starts at 0 on a new instance, not at -1, so the no-reason case must be set explicitly.
	 */
	private long reasonCodeID;

	public CustomerPrepCharge(long id) {
		super(id);
	}

	public CustomerPrepCharge() {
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

	public long getReasonCodeID() {
		return reasonCodeID;
	}

	public void setReasonCodeID(long reasonCodeID) {
		this.reasonCodeID = reasonCodeID;
	}

	/**
	 * Has the same effect as setCustomer, but the argument must be a Customer or the cast throws
	 * ClassCastException.
	 */
	public void setParentPriceObject(PersistentObject parent) {
		this.customer = (Customer) parent;
	}
}
