package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class StockDefinitionPerItem extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String defaultSupplier;

	public StockDefinitionPerItem() {
	}

	public StockDefinitionPerItem(long id) {
		super(id);
	}

	public String getDefaultSupplier() {
		return defaultSupplier;
	}
}
