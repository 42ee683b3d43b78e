package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Supplier;

import java.io.Serializable;

public class StockDefinitionPerItem extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Supplier defaultSupplier;

	public StockDefinitionPerItem() {
	}

	public StockDefinitionPerItem(long id) {
		super(id);
	}

	public Supplier getDefaultSupplier() {
		return defaultSupplier;
	}
}
