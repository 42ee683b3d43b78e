package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.customer.GenericPrice;

public class CustomerEasyCarePrice extends GenericPrice {

	private double price;
	private Date startDate;

	public CustomerEasyCarePrice() {
		this(-1L);
	}

	public CustomerEasyCarePrice(long id) {
		super(id);
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}


}
