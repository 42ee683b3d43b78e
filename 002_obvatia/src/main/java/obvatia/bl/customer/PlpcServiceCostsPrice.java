package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class PlpcServiceCostsPrice extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private double price;

	public PlpcServiceCostsPrice(long id) {
		super(id);
	}

	public PlpcServiceCostsPrice() {
	}

	public double getPrice() {
		return price;
	}

}
