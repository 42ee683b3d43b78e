/*
 * Sums up the compliancy of one contract product: a flag, the attribute statuses behind it, and a
 * string for the non-compliant attributes.
 */
package obvatia.dto.contract;

import java.io.Serializable;
import java.util.ArrayList;

public class DTOProductCompliancyStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty, never null, and has no setter; callers add to the list that getAttributes
	 * returns.
	 */
	private ArrayList<DTOProductAttributeCompliancyStatus> attributes = new ArrayList<DTOProductAttributeCompliancyStatus>();
	/**
	 * Set separately from the attribute list; nothing derives it from the entries.
	 */
	private boolean compliant;
	private long contractProductID;
	private String nonCompliantAttributes;

	public ArrayList<DTOProductAttributeCompliancyStatus> getAttributes() {
		return attributes;
	}

	public long getContractProductID() {
		return contractProductID;
	}

	public String getNonCompliantAttributes() {
		return nonCompliantAttributes;
	}

	public boolean isCompliant() {
		return compliant;
	}

	public void setContractProductID(long contractProductID) {
		this.contractProductID = contractProductID;
	}

	public void setCompliant(boolean compliant) {
		this.compliant = compliant;
	}

	public void setNonCompliantAttributes(String nonCompliantAttributes) {
		this.nonCompliantAttributes = nonCompliantAttributes;
	}

}
