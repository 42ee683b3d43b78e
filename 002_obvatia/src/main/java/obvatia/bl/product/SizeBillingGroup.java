package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class SizeBillingGroup extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean standard;

	public SizeBillingGroup(long p0) {
		super(p0);
	}

	public SizeBillingGroup() {
	}

	public boolean isStandard() {
		return standard;
	}

}
