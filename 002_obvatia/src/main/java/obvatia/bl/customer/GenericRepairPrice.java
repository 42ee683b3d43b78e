package obvatia.bl.customer;

import java.io.Serializable;

public class GenericRepairPrice extends GenericPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private int pricePerMinute;

	public GenericRepairPrice(long id) {
		super(id);
	}

	public GenericRepairPrice() {
	}

	public int getPricePerMinute() {
		return pricePerMinute;
	}

}
