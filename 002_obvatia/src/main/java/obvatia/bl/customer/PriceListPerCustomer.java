package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;

public class PriceListPerCustomer extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private Date dateActive;
	private Date dateInactive;
	private GeneralPriceList generalPriceList;
	private Object priceIndexCode;
	private short priceType;
	private short priority;

	public PriceListPerCustomer(long p0) {
		super(p0);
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

	public void setCustomer(Customer p0) {
		this.customer = p0;
	}

	public void setDateActive(Date p0) {
		this.dateActive = p0;
	}

	public void setDateInactive(Date p0) {
		this.dateInactive = p0;
	}

	public void setGeneralPriceList(GeneralPriceList p0) {
		this.generalPriceList = p0;
	}

	public void setPriceIndexCode(Object p0) {
		this.priceIndexCode = p0;
	}

	public void setPriceType(short p0) {
		this.priceType = p0;
	}

	public void setPriority(short p0) {
		this.priority = p0;
	}

}
