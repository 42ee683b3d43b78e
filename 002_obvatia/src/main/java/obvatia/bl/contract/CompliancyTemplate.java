package obvatia.bl.contract;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class CompliancyTemplate extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public CompliancyTemplate(long p0) {
		super(p0);
	}

	public CompliancyTemplate() {
	}

}
