package obvatia.bl.customer;

import java.io.Serializable;

public class GenericRepairPrice extends CustomerRepairPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private double price;
	private int pricePerMinute;

	public GenericRepairPrice(long p0) {
		super(p0);
	}

	public GenericRepairPrice() {
	}

	public double getPrice() {
		return price;
	}

	public int getPricePerMinute() {
		return pricePerMinute;
	}

}
