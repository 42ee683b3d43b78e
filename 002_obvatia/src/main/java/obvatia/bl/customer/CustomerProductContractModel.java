package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class CustomerProductContractModel extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public CustomerProductContractModel(long p0) {
		super(p0);
	}

	public CustomerProductContractModel() {
	}

}
