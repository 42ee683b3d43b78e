package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;

public class CustomerWeightPrice extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private double price;
	private Date startDate;

	public CustomerWeightPrice(long p0) {
		super(p0);
	}

	public CustomerWeightPrice() {
	}

	public double getPrice() {
		return price;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setPrice(double p0) {
		this.price = p0;
	}

	public void setStartDate(Date p0) {
		this.startDate = p0;
	}

}
