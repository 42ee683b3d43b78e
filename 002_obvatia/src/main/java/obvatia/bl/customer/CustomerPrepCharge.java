package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class CustomerPrepCharge extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Double price;

	public CustomerPrepCharge(long id) {
		super(id);
	}

	public CustomerPrepCharge() {
	}

	public void setPrice(Double price) {
		this.price = price;
	}

}
