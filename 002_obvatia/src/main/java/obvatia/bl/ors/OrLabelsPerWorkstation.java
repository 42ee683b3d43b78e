package obvatia.bl.ors;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class OrLabelsPerWorkstation extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public OrLabelsPerWorkstation() {
	}

	public OrLabelsPerWorkstation(long id) {
		setID(id);
	}
}
