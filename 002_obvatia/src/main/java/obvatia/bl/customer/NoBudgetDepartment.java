/*
 * Links a customer's department to a noBudget flag, keeping the customer as a bare id next to the
 * Department object. The flag starts false until setNoBudget is called.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/** A department of a customer (its id is the department's), marked noBudget when no budget is set for it. */
public class NoBudgetDepartment extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the id is held, not a Customer object, so reading the customer needs a separate lookup.
	 */
	private long customerID;
	private Department department;
	private boolean noBudget;

	public NoBudgetDepartment(long id) {
		super(id);
	}

	public NoBudgetDepartment() {
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public boolean isNoBudget() {
		return noBudget;
	}

	public void setNoBudget(boolean noBudget) {
		this.noBudget = noBudget;
	}
}
