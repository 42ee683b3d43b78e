/*
 * A stored finance charge: the amount due for a customer link, the cut-off date, the date it was
 * processed and the percentage. It holds the values only; nothing is calculated or checked here.
 */
package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerLink;

public class FinanceCharge extends PersistentObject {

	/**
	 * Kept as given; no code here derives it from the percentage.
	 */
	private double amountDue;
	private CustomerLink customerLink;
	private Date cutOffDate;
	private Date dateProcessed;
	/**
	 * No range is enforced on the percentage.
	 */
	private double percentage;

	public FinanceCharge() {
		// A new charge is created with id -1 and passes it on to PersistentObject.
		this(-1L);
	}

	public FinanceCharge(long id) {
		super(id);
	}

	public double getAmountDue() {
		return amountDue;
	}

	public void setAmountDue(double amountDue) {
		this.amountDue = amountDue;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public Date getCutOffDate() {
		return cutOffDate;
	}

	public void setCutOffDate(Date cutOffDate) {
		this.cutOffDate = cutOffDate;
	}

	public Date getDateProcessed() {
		return dateProcessed;
	}

	public void setDateProcessed(Date dateProcessed) {
		this.dateProcessed = dateProcessed;
	}

	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}


}
