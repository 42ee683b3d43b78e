package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;

public class CustomerSpecialChargePrice extends GenericSpecialChargePrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date startDate;

	public CustomerSpecialChargePrice(long p0) {
		super(p0);
	}

	public CustomerSpecialChargePrice() {
	}

	public void setStartDate(Date p0) {
		this.startDate = p0;
	}

}
