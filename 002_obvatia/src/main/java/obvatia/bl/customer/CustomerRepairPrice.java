package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;

public class CustomerRepairPrice extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private double price;
	private double pricePerMinute;
	private Date startDate;

	public CustomerRepairPrice(long p0) {
		super(p0);
	}

	public CustomerRepairPrice() {
	}

	public double getPrice() {
		return price;
	}

	public double getPricePerMinute() {
		return pricePerMinute;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setPrice(double p0) {
		this.price = p0;
	}

	public void setPricePerMinute(double p0) {
		this.pricePerMinute = p0;
	}

	public void setStartDate(Date p0) {
		this.startDate = p0;
	}

}
