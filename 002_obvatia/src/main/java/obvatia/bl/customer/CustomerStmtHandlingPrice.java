/*
 * Stores a statement handling fee price with its start date. The owning customer has a getter, but
 * this class sets it only through the IPOPrice parent setter.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.IPOPrice;

/**
 * A price of the statement handling fee of a customer (debtor) from its start date on.
 */
public class CustomerStmtHandlingPrice extends PersistentObject implements IPOPrice, Serializable {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private double price;
	private Date startDate;

	public CustomerStmtHandlingPrice(long id) {
		super(id);
	}

	public CustomerStmtHandlingPrice() {
	}

	public Customer getCustomer() {
		return customer;
	}

	public double getPrice() {
		return price;
	}

	public Date getStartDate() {
		return startDate;
	}

	/**
	 * The only setter for the customer field; the parent must be a Customer, or the cast throws
	 * ClassCastException.
	 */
	public void setParentPriceObject(PersistentObject parent) {
		this.customer = (Customer) parent;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
}
