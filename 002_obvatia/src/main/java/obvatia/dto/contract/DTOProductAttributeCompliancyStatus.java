package obvatia.dto.contract;

import java.io.Serializable;

public class DTOProductAttributeCompliancyStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private String attributeDescription;
	private String contractValue;
	private String plpcValue;

	public void setAttributeDescription(String p0) {
		this.attributeDescription = p0;
	}

	public void setContractValue(String p0) {
		this.contractValue = p0;
	}

	public void setPlpcValue(String p0) {
		this.plpcValue = p0;
	}

}
