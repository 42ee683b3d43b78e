/*
 * Ties a single char flag, DBFlag, to a customer that is identified by a numeric id rather than by
 * a Customer object.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class CustomerCoverPageInfo extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the char with code 0 until setDBFlag is called.
	 */
	private char DBFlag;
	private long customerID;

	public CustomerCoverPageInfo(long id) {
		super(id);
	}

	public CustomerCoverPageInfo() {
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setDBFlag(char DBFlag) {
		this.DBFlag = DBFlag;
	}

}
