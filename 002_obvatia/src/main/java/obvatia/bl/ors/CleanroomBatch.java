package obvatia.bl.ors;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class CleanroomBatch extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public CleanroomBatch() {
	}

	public CleanroomBatch(long id) {
		setID(id);
	}
}
