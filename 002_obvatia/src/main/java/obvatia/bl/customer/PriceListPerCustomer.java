/*
 * Links a customer to a general price list for an active date range, with a price type, a priority
 * and a price index code. It is a data holder; nothing here compares the dates or applies the
 * priority.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;

public class PriceListPerCustomer extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	/**
	 * The active and inactive dates are java.sql.Date and null until set; this class does not
	 * check that one comes before the other.
	 */
	private Date dateActive;
	private Date dateInactive;
	private GeneralPriceList generalPriceList;
	/**
	 * Typed as Object, so callers must know and cast the real type themselves.
	 */
	private Object priceIndexCode;
	/**
	 * The price type and priority are shorts, so callers passing int literals must cast them, as
	 * in (short) 1.
	 */
	private short priceType;
	private short priority;

	public PriceListPerCustomer(long id) {
		super(id);
	}

	public PriceListPerCustomer() {
	}

	public Date getDateActive() {
		return dateActive;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public short getPriority() {
		return priority;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public void setGeneralPriceList(GeneralPriceList generalPriceList) {
		this.generalPriceList = generalPriceList;
	}

	public void setPriceIndexCode(Object priceIndexCode) {
		this.priceIndexCode = priceIndexCode;
	}

	public void setPriceType(short priceType) {
		this.priceType = priceType;
	}

	public void setPriority(short priority) {
		this.priority = priority;
	}

	public Customer getCustomer() {
		return customer;
	}

	public GeneralPriceList getGeneralPriceList() {
		return generalPriceList;
	}

	public short getPriceType() {
		return priceType;
	}

	public Object getPriceIndexCode() {
		return priceIndexCode;
	}

}
