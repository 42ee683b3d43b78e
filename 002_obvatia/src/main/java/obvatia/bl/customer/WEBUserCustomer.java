/*
 * Links a web user to a customer and carries two work-order flags for that pairing. The customer
 * is held as an object, while the web user is held only by its id.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class WEBUserCustomer extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	/**
	 * Both work-order flags are false until set. Nothing here ties one flag to the other.
	 */
	private boolean workorderApprover;
	private boolean workorderApprovalRequired;
	/**
	 * A plain id rather than a WEBUser, so it reads 0 until setWebUserID is called.
	 */
	private long webUserID;

	public WEBUserCustomer(long id) {
		super(id);
	}

	public WEBUserCustomer() {
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setWebUserID(long webUserID) {
		this.webUserID = webUserID;
	}

	public Customer getCustomer() {
		return customer;
	}

	public long getWebUserID() {
		return webUserID;
	}

	public boolean isWorkorderApprover() {
		return workorderApprover;
	}

	public void setWorkorderApprover(boolean workorderApprover) {
		this.workorderApprover = workorderApprover;
	}

	public boolean isWorkorderApprovalRequired() {
		return workorderApprovalRequired;
	}

	public void setWorkorderApprovalRequired(boolean workorderApprovalRequired) {
		this.workorderApprovalRequired = workorderApprovalRequired;
	}

}
