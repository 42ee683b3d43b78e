package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class PurchaseOrderStockTransaction extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public PurchaseOrderStockTransaction() {
	}

	public PurchaseOrderStockTransaction(long id) {
		super(id);
	}
}
