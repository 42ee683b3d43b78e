package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class FreeOfChargeAdjustment extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public FreeOfChargeAdjustment(long id) {
		super(id);
	}

	public FreeOfChargeAdjustment() {
	}

}
