/*
 * Persistent billing comment for a customer, with a description, a type and a start and end date.
 */
package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.PersistentObject;

public class CustomerBillingComment extends PersistentObject {

	private String description;
	/**
	 * No check keeps endDate after startDate, and either one may stay null.
	 */
	private Date endDate;
	private Date startDate;
	private int type;

	/**
	 * Passes id -1 to PersistentObject.
	 */
	public CustomerBillingComment() {
		this(-1L);
	}

	public CustomerBillingComment(long id) {
		super(id);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setType(int type) {
		this.type = type;
	}


}
