package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class ProductConvWrInventory extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ProductConvWrInventory(long id) {
		super(id);
	}

	public ProductConvWrInventory() {
	}

}
