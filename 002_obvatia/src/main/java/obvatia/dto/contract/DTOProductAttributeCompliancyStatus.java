/*
 * Holds one product attribute with its description and two string values, contractValue and
 * plpcValue, to be compared; only the attribute and the contract value have getters.
 */
package obvatia.dto.contract;

import java.io.Serializable;

public class DTOProductAttributeCompliancyStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private String attribute;
	private String attributeDescription;
	/**
	 * Strings, so values of any type are compared here by their text.
	 */
	private String contractValue;
	private String plpcValue;

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public void setAttributeDescription(String attributeDescription) {
		this.attributeDescription = attributeDescription;
	}

	public String getContractValue() {
		return contractValue;
	}

	public void setContractValue(String contractValue) {
		this.contractValue = contractValue;
	}

	public void setPlpcValue(String plpcValue) {
		this.plpcValue = plpcValue;
	}

}
