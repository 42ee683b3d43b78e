package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class ReferenceWeighingDetails extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ReferenceWeighingDetails() {
	}

	public ReferenceWeighingDetails(long id) {
		super(id);
	}
}
