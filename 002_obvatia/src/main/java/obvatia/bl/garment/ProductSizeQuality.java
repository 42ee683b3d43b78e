package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class ProductSizeQuality extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ProductSizeQuality() {
	}

	public ProductSizeQuality(long id) {
		super(id);
	}
}
