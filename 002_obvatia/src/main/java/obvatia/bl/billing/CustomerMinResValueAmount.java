package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class CustomerMinResValueAmount extends PersistentObject {

	private double price;

	public CustomerMinResValueAmount() {
		this(-1L);
	}

	public CustomerMinResValueAmount(long id) {
		super(id);
	}

	public double getPrice() {
		return price;
	}


}
