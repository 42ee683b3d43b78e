package obvatia.bl.pwb;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class DepartmentRoom extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public DepartmentRoom() {
	}

	public DepartmentRoom(long id) {
		setID(id);
	}
}
