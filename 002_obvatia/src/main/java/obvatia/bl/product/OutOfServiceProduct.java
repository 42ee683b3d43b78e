package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class OutOfServiceProduct extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public OutOfServiceProduct(long id) {
		super(id);
	}

	public OutOfServiceProduct() {
	}

}
