package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class StockroomOOSActions extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public StockroomOOSActions() {
	}

	public StockroomOOSActions(long id) {
		super(id);
	}
}
