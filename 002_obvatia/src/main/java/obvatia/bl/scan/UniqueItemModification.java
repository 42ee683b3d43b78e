package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class UniqueItemModification extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public UniqueItemModification() {
	}

	public UniqueItemModification(long id) {
		super(id);
	}
}
