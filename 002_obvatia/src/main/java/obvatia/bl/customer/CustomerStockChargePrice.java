/*
 * Holds one dated stock charge price. The customer is attached only through the IPOPrice parent
 * setter and is read back through getCustomer.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.IPOPrice;

/**
 * A price of the stock charge of a customer's status quo (per item and day) from its start date on.
 */
public class CustomerStockChargePrice extends PersistentObject implements IPOPrice, Serializable {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private double price;
	private Date startDate;

	public CustomerStockChargePrice(long id) {
		super(id);
	}

	public CustomerStockChargePrice() {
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
	 * Casts the parent to Customer, so passing any other persistent object throws
	 * ClassCastException; this is the only way to set the customer field.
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
