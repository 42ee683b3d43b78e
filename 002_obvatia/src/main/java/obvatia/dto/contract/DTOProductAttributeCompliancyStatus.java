package obvatia.dto.contract;

import java.io.Serializable;

public class DTOProductAttributeCompliancyStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private String attributeDescription;
	private String contractValue;
	private String plpcValue;

	public void setAttributeDescription(String attributeDescription) {
		this.attributeDescription = attributeDescription;
	}

	public void setContractValue(String contractValue) {
		this.contractValue = contractValue;
	}

	public void setPlpcValue(String plpcValue) {
		this.plpcValue = plpcValue;
	}

}
