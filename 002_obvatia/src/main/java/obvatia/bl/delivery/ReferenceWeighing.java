package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class ReferenceWeighing extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ReferenceWeighing() {
	}

	public ReferenceWeighing(long id) {
		super(id);
	}
}
