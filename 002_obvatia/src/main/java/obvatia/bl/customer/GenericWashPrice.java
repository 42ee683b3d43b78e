package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class GenericWashPrice extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private double price;

	public GenericWashPrice(long p0) {
		super(p0);
	}

	public GenericWashPrice() {
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double p0) {
		this.price = p0;
	}

}
