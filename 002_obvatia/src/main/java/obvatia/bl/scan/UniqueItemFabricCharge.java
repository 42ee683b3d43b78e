package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class UniqueItemFabricCharge extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public UniqueItemFabricCharge() {
	}

	public UniqueItemFabricCharge(long id) {
		super(id);
	}
}
