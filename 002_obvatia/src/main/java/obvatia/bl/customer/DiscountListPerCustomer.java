/*
 * A plain persistent record tying a customer to a general discount list for one price type, with a
 * priority and active and inactive dates. It only stores these values and checks none of them, not
 * even that the two dates are in order.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;

/** A general discount list that a customer's discounts of one price type come from, with its priority and validity. */
public class DiscountListPerCustomer extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private GeneralDiscountList generalDiscountList;
	private int discountType;
	private short priceType;
	/**
	 * Only stored here; nothing in this class sorts or picks lists by it.
	 */
	private short priority;
	/**
	 * java.sql.Date values that stay null until set; neither date is compared with the other or
	 * with today.
	 */
	private Date dateActive;
	private Date dateInactive;

	public DiscountListPerCustomer(long id) {
		super(id);
	}

	public DiscountListPerCustomer() {
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public GeneralDiscountList getGeneralDiscountList() {
		return generalDiscountList;
	}

	public void setGeneralDiscountList(GeneralDiscountList generalDiscountList) {
		this.generalDiscountList = generalDiscountList;
	}

	public int getDiscountType() {
		return discountType;
	}

	public void setDiscountType(int discountType) {
		this.discountType = discountType;
	}

	public short getPriceType() {
		return priceType;
	}

	public void setPriceType(short priceType) {
		this.priceType = priceType;
	}

	public short getPriority() {
		return priority;
	}

	public void setPriority(short priority) {
		this.priority = priority;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}
}
