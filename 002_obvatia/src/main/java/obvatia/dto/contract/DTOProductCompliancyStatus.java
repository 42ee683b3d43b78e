package obvatia.dto.contract;

import java.io.Serializable;
import java.util.ArrayList;

public class DTOProductCompliancyStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList attributes;
	private boolean compliant;
	private long contractProductID;
	private Object nonCompliantAttributes;

	public ArrayList getAttributes() {
		return attributes;
	}

	public long getContractProductID() {
		return contractProductID;
	}

	public Object getNonCompliantAttributes() {
		return nonCompliantAttributes;
	}

	public boolean isCompliant() {
		return compliant;
	}

	public void setCompliant(boolean compliant) {
		this.compliant = compliant;
	}

	public void setNonCompliantAttributes(Object nonCompliantAttributes) {
		this.nonCompliantAttributes = nonCompliantAttributes;
	}

}
