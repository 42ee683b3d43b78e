/*
 * Links a ContractCustomer to a purchase-order period given by start and end values, as a
 * persistent record with plain accessors.
 */
package obvatia.bl.contract;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class ContractPOCustomer extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private ContractCustomer contractCustomer;
	/**
	 * Both period bounds are typed as Object, so the setters accept any value and callers must
	 * cast what the getters return; no order between start and end is checked.
	 */
	private Object endDateContractPOCustomer;
	private Object startDateContractPOCustomer;

	public ContractPOCustomer(long id) {
		super(id);
	}

	public ContractPOCustomer() {
	}

	public void setContractCustomer(ContractCustomer contractCustomer) {
		this.contractCustomer = contractCustomer;
	}

	public void setEndDateContractPOCustomer(Object endDateContractPOCustomer) {
		this.endDateContractPOCustomer = endDateContractPOCustomer;
	}

	public void setStartDateContractPOCustomer(Object startDateContractPOCustomer) {
		this.startDateContractPOCustomer = startDateContractPOCustomer;
	}


	public ContractCustomer getContractCustomer() {
		return contractCustomer;
	}

	public Object getStartDateContractPOCustomer() {
		return startDateContractPOCustomer;
	}

	public Object getEndDateContractPOCustomer() {
		return endDateContractPOCustomer;
	}
}
