package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.scan.RepairType;

public class GeneralRepairPrice extends GenericRepairPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private double pricePerMinute;
	private RepairType repairType;
	private Date startDate;

	public GeneralRepairPrice(long p0) {
		super(p0);
	}

	public GeneralRepairPrice() {
	}

	public RepairType getRepairType() {
		return repairType;
	}

	public void setPricePerMinute(double p0) {
		this.pricePerMinute = p0;
	}

	public void setStartDate(Date p0) {
		this.startDate = p0;
	}

}
