/*
 * Holds a billing comment of a contract, valid from a start date to an end date, with an int type
 * code.
 */
package obvatia.bl.contract;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;

public class ContractBillingComments extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Contract contract;
	private String description;
	/**
	 * Either date may be null, and the two dates are not checked against each other.
	 */
	private Date endDate;
	private Date startDate;
	/**
	 * The type is a plain int code stored as given, with no range check.
	 */
	private int type;

	public ContractBillingComments(long id) {
		super(id);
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

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Contract getContract() {
		return contract;
	}

	public int getType() {
		return type;
	}
}
