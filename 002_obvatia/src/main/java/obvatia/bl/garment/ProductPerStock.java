package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class ProductPerStock extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ProductPerStock() {
	}

	public ProductPerStock(long id) {
		super(id);
	}
}
