package obvatia.bl.contract;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class ContractCompliancy extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int compliancyRule;
	private Contract contract;
	private ContractAttribute contractAttribute;

	public ContractCompliancy(long p0) {
		super(p0);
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

	public void setCompliancyRule(int p0) {
		this.compliancyRule = p0;
	}

	public void setContract(Contract p0) {
		this.contract = p0;
	}

	public void setContractAttribute(ContractAttribute p0) {
		this.contractAttribute = p0;
	}

}
