/*
 * Ties a generic repair price to one customer, referenced by id, and to one repair type, held as
 * an object reference.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.scan.RepairType;

public class CustomerRepairPrice extends GenericRepairPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stores only the customer's id, unlike the dated price classes, which hold the Customer
	 * object itself.
	 */
	private long customerID;
	private RepairType repairType;

	public CustomerRepairPrice(long id) {
		super(id);
	}

	public CustomerRepairPrice() {
	}

	public long getCustomerID() {
		return customerID;
	}

	public RepairType getRepairType() {
		return repairType;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setRepairType(RepairType repairType) {
		this.repairType = repairType;
	}
}
