/*
 * Ties a set of compliancy group attributes to one contract, held by reference. The no-argument
 * constructor leaves the id to PersistentObject's own default.
 */
package obvatia.bl.contract;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class CompliancyGroupAttributes extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Contract contract;

	public CompliancyGroupAttributes(long id) {
		super(id);
	}

	public CompliancyGroupAttributes() {
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}


	public Contract getContract() {
		return contract;
	}
}
