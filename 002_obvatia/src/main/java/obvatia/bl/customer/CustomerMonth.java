/*
 * Adds only the owning customer's id to the period fields inherited from Period, so each month
 * record belongs to a single customer, referenced by id.
 */
package obvatia.bl.customer;

import java.io.Serializable;

/**
 * A month of a customer's year (CUSTOMERMONTH), which may begin and end on days of the customer's own.
 */
public class CustomerMonth extends Period implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerID;
	public CustomerMonth(long id) {
		super(id);
	}

	public CustomerMonth() {
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

}
