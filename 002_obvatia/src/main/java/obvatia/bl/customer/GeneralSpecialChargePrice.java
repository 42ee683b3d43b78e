package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.billing.SpecialCharge;

public class GeneralSpecialChargePrice extends GenericSpecialChargePrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private SpecialCharge specialCharge;
	private Date startDate;

	public GeneralSpecialChargePrice(long id) {
		super(id);
	}

	public GeneralSpecialChargePrice() {
	}

	public SpecialCharge getSpecialCharge() {
		return specialCharge;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

}
