/*
 * A persistent size billing group with one flag, standard, which stays false on a new object until
 * setStandard is called.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class SizeBillingGroup extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean standard;

	public SizeBillingGroup(long id) {
		super(id);
	}

	public SizeBillingGroup() {
	}

	public boolean isStandard() {
		return standard;
	}

	public void setStandard(boolean standard) {
		this.standard = standard;
	}
}
