package obvatia.bl.contract;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;

public class ContractBillingComments extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Contract contract;
	private String description;
	private Date endDate;
	private Date startDate;
	private int type;

	public ContractBillingComments(long p0) {
		super(p0);
	}

	public ContractBillingComments() {
	}

	public String getDescription() {
		return description;
	}

	public Date getEndDate() {
		return endDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setContract(Contract p0) {
		this.contract = p0;
	}

	public void setDescription(String p0) {
		this.description = p0;
	}

	public void setEndDate(Date p0) {
		this.endDate = p0;
	}

	public void setStartDate(Date p0) {
		this.startDate = p0;
	}

	public void setType(int p0) {
		this.type = p0;
	}

}
