package obvatia.bl.contract;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class ContractPOCustomer extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private ContractCustomer contractCustomer;
	private Object endDateContractPOCustomer;
	private Object startDateContractPOCustomer;

	public ContractPOCustomer(long p0) {
		super(p0);
	}

	public ContractPOCustomer() {
	}

	public void setContractCustomer(ContractCustomer p0) {
		this.contractCustomer = p0;
	}

	public void setEndDateContractPOCustomer(Object p0) {
		this.endDateContractPOCustomer = p0;
	}

	public void setStartDateContractPOCustomer(Object p0) {
		this.startDateContractPOCustomer = p0;
	}

}
