package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.scan.RepairType;

public class GeneralRepairPrice extends GenericPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private GeneralPriceList generalPriceList;
	private double price;
	private double pricePerMinute;
	private RepairType repairType;
	private Date startDate;

	public GeneralRepairPrice(long p0) {
		super(p0);
	}

	public GeneralRepairPrice() {
	}

	public GeneralPriceList getGeneralPriceList() {
		return generalPriceList;
	}

	public double getPrice() {
		return price;
	}

	public double getPricePerMinute() {
		return pricePerMinute;
	}

	public RepairType getRepairType() {
		return repairType;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setPrice(double p0) {
		this.price = p0;
	}

	public void setPricePerMinute(double p0) {
		this.pricePerMinute = p0;
	}

	public void setStartDate(Date p0) {
		this.startDate = p0;
	}

}
