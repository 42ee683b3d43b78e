package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class StockLabels extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public StockLabels() {
	}

	public StockLabels(long id) {
		super(id);
	}
}
