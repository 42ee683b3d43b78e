/*
 * Holds an amendment tied by reference to one contract. The Contract keeps its own amendment list,
 * and setting the contract here does not add this amendment to that list.
 */
package obvatia.bl.contract;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class ContractAmendment extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Contract contract;

	public ContractAmendment(long id) {
		super(id);
	}

	public ContractAmendment() {
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public Contract getContract() {
		return contract;
	}

}
