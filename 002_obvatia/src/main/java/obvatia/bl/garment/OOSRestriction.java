package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class OOSRestriction extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public OOSRestriction() {
	}

	public OOSRestriction(long id) {
		super(id);
	}
}
