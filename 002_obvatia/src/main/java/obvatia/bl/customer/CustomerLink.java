/*
 * Carries a customer number and a name as a small persistent record with an id, set and read
 * through plain accessors that do no validation.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class CustomerLink extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A separate long number, distinct from the record's own id that comes from PersistentObject.
	 */
	private long customerNumber;
	private String name;

	public CustomerLink(long id) {
		super(id);
	}

	public CustomerLink() {
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public String getName() {
		return name;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public void setName(String name) {
		this.name = name;
	}

}
