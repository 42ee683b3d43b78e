/*
 * Records one closed day of a customer as an int day value with an int close status code. Both
 * values are 0 until set, and the customer reference is null.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class NonBusinessDay extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int closeStatus;
	private Customer customer;
	/**
	 * The day is kept as a plain int rather than a date; its encoding is not defined in this
	 * class.
	 */
	private int nonBusinessDay;

	public NonBusinessDay(long id) {
		super(id);
	}

	public NonBusinessDay() {
	}

	public int getCloseStatus() {
		return closeStatus;
	}

	public Customer getCustomer() {
		return customer;
	}

	public int getNonBusinessDay() {
		return nonBusinessDay;
	}

	public void setNonBusinessDay(int nonBusinessDay) {
		this.nonBusinessDay = nonBusinessDay;
	}

	public void setCloseStatus(int closeStatus) {
		this.closeStatus = closeStatus;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
}
