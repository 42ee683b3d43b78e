package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;

public class CustomerSpecialChargePrice extends GenericSpecialChargePrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date startDate;

	public CustomerSpecialChargePrice(long id) {
		super(id);
	}

	public CustomerSpecialChargePrice() {
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

}
