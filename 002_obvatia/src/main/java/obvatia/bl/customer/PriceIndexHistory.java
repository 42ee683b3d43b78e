package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class PriceIndexHistory extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public PriceIndexHistory(long p0) {
		super(p0);
	}

	public PriceIndexHistory() {
	}

}
