/*
 * Holds one line of a compliancy template: the contract attribute it covers and an int rule code
 * for it, both stored as given with no range check.
 */
package obvatia.bl.contract;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class CompliancyTemplateLine extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int compliancyRule;
	/**
	 * The line points back to its template. The template holds no list of its lines, so lines can
	 * only be found from this side.
	 */
	private CompliancyTemplate compliancyTemplate;
	private ContractAttribute contractAttribute;

	public CompliancyTemplateLine(long id) {
		super(id);
	}

	public CompliancyTemplateLine() {
	}

	public int getCompliancyRule() {
		return compliancyRule;
	}

	public ContractAttribute getContractAttribute() {
		return contractAttribute;
	}

	public void setCompliancyTemplate(CompliancyTemplate compliancyTemplate) {
		this.compliancyTemplate = compliancyTemplate;
	}


	public CompliancyTemplate getCompliancyTemplate() {
		return compliancyTemplate;
	}

	public void setCompliancyRule(int compliancyRule) {
		this.compliancyRule = compliancyRule;
	}

	public void setContractAttribute(ContractAttribute contractAttribute) {
		this.contractAttribute = contractAttribute;
	}
}
