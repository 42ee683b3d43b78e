/*
 * Holds one compliancy rule that ties a contract to a contract attribute, as a persistent,
 * serializable record with plain accessors. Nothing is validated: the int rule is stored as given,
 * and both references stay null until their setters are called.
 */
package obvatia.bl.contract;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class ContractCompliancy extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int compliancyRule;
	private Contract contract;
	private ContractAttribute contractAttribute;

	public ContractCompliancy(long id) {
		super(id);
	}

	public ContractCompliancy() {
	}

	public int getCompliancyRule() {
		return compliancyRule;
	}

	public Contract getContract() {
		return contract;
	}

	public ContractAttribute getContractAttribute() {
		return contractAttribute;
	}

	public void setCompliancyRule(int compliancyRule) {
		this.compliancyRule = compliancyRule;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public void setContractAttribute(ContractAttribute contractAttribute) {
		this.contractAttribute = contractAttribute;
	}

}
