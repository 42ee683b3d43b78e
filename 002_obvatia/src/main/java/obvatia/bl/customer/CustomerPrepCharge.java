package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class CustomerPrepCharge extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Double price;

	public CustomerPrepCharge(long p0) {
		super(p0);
	}

	public CustomerPrepCharge() {
	}

	public void setPrice(Double p0) {
		this.price = p0;
	}

}
