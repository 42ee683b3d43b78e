package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;

public class CustomerRepairPrice extends GenericRepairPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private double pricePerMinute;
	private Date startDate;

	public CustomerRepairPrice(long id) {
		super(id);
	}

	public CustomerRepairPrice() {
	}

	public void setPricePerMinute(double pricePerMinute) {
		this.pricePerMinute = pricePerMinute;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

}
