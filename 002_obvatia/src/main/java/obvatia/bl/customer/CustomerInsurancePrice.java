package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class CustomerInsurancePrice extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private double price;

	public CustomerInsurancePrice(long id) {
		super(id);
	}

	public CustomerInsurancePrice() {
	}

	public double getPrice() {
		return price;
	}

}
