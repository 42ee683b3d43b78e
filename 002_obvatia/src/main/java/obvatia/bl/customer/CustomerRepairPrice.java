package obvatia.bl.customer;

import java.io.Serializable;

public class CustomerRepairPrice extends GenericRepairPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	public CustomerRepairPrice(long id) {
		super(id);
	}

	public CustomerRepairPrice() {
	}

}
