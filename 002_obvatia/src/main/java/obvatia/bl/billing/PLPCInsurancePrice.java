package obvatia.bl.billing;

import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.customer.GenericPrice;

public class PLPCInsurancePrice extends GenericPrice {

	private Timestamp creationTimestamp;
	private double price;
	private Date startDate;

	public PLPCInsurancePrice() {
		this(-1L);
	}

	public PLPCInsurancePrice(long id) {
		super(id);
	}

	public void setCreationTimestamp(Timestamp creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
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
