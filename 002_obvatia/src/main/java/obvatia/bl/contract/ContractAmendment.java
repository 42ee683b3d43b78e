package obvatia.bl.contract;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class ContractAmendment extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Contract contract;

	public ContractAmendment(long p0) {
		super(p0);
	}

	public ContractAmendment() {
	}

	public void setContract(Contract p0) {
		this.contract = p0;
	}

}
