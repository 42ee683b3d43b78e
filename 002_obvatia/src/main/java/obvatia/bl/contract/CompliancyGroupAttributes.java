package obvatia.bl.contract;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class CompliancyGroupAttributes extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Contract contract;

	public CompliancyGroupAttributes(long p0) {
		super(p0);
	}

	public CompliancyGroupAttributes() {
	}

	public void setContract(Contract p0) {
		this.contract = p0;
	}

}
