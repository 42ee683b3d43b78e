package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class PriceIndex extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public PriceIndex(long id) {
		super(id);
	}

	public PriceIndex() {
	}

}
