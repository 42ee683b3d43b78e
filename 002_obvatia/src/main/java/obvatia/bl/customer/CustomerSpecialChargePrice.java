package obvatia.bl.customer;

import java.io.Serializable;

public class CustomerSpecialChargePrice extends GenericSpecialChargePrice implements Serializable {

	private static final long serialVersionUID = 1L;

	public CustomerSpecialChargePrice(long id) {
		super(id);
	}

	public CustomerSpecialChargePrice() {
	}

}
