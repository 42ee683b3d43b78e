package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.scan.RepairType;

public class GeneralRepairPrice extends GenericRepairPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private double pricePerMinute;
	private RepairType repairType;
	private Date startDate;

	public GeneralRepairPrice(long id) {
		super(id);
	}

	public GeneralRepairPrice() {
	}

	public RepairType getRepairType() {
		return repairType;
	}

	public void setPricePerMinute(double pricePerMinute) {
		this.pricePerMinute = pricePerMinute;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

}
