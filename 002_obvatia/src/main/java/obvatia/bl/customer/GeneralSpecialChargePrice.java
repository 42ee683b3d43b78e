package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.billing.SpecialCharge;

public class GeneralSpecialChargePrice extends GenericPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private GeneralPriceList generalPriceList;
	private double price;
	private SpecialCharge specialCharge;
	private Date startDate;

	public GeneralSpecialChargePrice(long p0) {
		super(p0);
	}

	public GeneralSpecialChargePrice() {
	}

	public GeneralPriceList getGeneralPriceList() {
		return generalPriceList;
	}

	public double getPrice() {
		return price;
	}

	public SpecialCharge getSpecialCharge() {
		return specialCharge;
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
