package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;

public class GenericSpecialChargePrice extends GeneralSpecialChargePrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private double maximumAmount;
	private double minimumAmount;
	private double percentage;
	private double price;
	private Date startDate;

	public GenericSpecialChargePrice(long p0) {
		super(p0);
	}

	public GenericSpecialChargePrice() {
	}

	public double getMaximumAmount() {
		return maximumAmount;
	}

	public double getMinimumAmount() {
		return minimumAmount;
	}

	public double getPercentage() {
		return percentage;
	}

	public double getPrice() {
		return price;
	}

	public Date getStartDate() {
		return startDate;
	}

}
