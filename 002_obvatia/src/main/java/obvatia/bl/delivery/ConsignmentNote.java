package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class ConsignmentNote extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ConsignmentNote() {
	}

	public ConsignmentNote(long id) {
		super(id);
	}
}
