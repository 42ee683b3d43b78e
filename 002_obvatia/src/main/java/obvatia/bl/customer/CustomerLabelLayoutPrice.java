/*
 * Stores a customer's price for a label layout together with its start date. Generic price code
 * can attach the owning customer through the IPOPrice parent setter.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.IPOPrice;

/**
 * A customer's own price of its code (label type 1) or name (2) label layout from its start date on.
 */
public class CustomerLabelLayoutPrice extends PersistentObject implements IPOPrice, Serializable {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private double price;
	private Date startDate;

	public CustomerLabelLayoutPrice(long id) {
		super(id);
	}

	public double getPrice() {
		return price;
	}

	public void setParentPriceObject(PersistentObject parent) {
		// The parent must be a Customer; any other PersistentObject makes this cast throw
		// ClassCastException.
		this.customer = (Customer) parent;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
}
