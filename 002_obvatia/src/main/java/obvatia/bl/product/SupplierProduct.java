package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class SupplierProduct extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object actualPrice;
	private String description;

	public SupplierProduct(long p0) {
		super(p0);
	}

	public SupplierProduct() {
	}

	public Object getActualPrice() {
		return actualPrice;
	}

	public String getDescription() {
		return description;
	}

}
