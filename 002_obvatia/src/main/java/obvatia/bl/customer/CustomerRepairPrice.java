package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;

public class CustomerRepairPrice extends GenericRepairPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private double pricePerMinute;
	private Date startDate;

	public CustomerRepairPrice(long p0) {
		super(p0);
	}

	public CustomerRepairPrice() {
	}

	public void setPricePerMinute(double p0) {
		this.pricePerMinute = p0;
	}

	public void setStartDate(Date p0) {
		this.startDate = p0;
	}

}
