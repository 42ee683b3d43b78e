package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class Placement extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public Placement() {
	}

	public Placement(long id) {
		super(id);
	}
}
