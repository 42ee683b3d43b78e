package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class CustomerServiceCostsPrice extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private double price;

	public CustomerServiceCostsPrice(long id) {
		super(id);
	}

	public CustomerServiceCostsPrice() {
	}

	public double getPrice() {
		return price;
	}

}
