/*
 * Holds a reference weighing as a persistent record: the customer and weighing category it is for
 * and the date it was made. This is the record that ReferenceWeighingDetails rows point to through
 * referenceWeighingID.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

import java.io.Serializable;
import java.sql.Date;

public class ReferenceWeighing extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The customer and category are held as IDs, not as objects, and are 0 until set.
	 */
	private long customerID;
	private long weighingCategoryID;
	private Date weighingDate;

	public ReferenceWeighing() {
	}

	public ReferenceWeighing(long id) {
		super(id);
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getWeighingCategoryID() {
		return weighingCategoryID;
	}

	public void setWeighingCategoryID(long weighingCategoryID) {
		this.weighingCategoryID = weighingCategoryID;
	}

	public Date getWeighingDate() {
		return weighingDate;
	}

	public void setWeighingDate(Date weighingDate) {
		this.weighingDate = weighingDate;
	}
}
