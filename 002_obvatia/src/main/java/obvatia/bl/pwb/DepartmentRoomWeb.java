package obvatia.bl.pwb;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class DepartmentRoomWeb extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public DepartmentRoomWeb() {
	}

	public DepartmentRoomWeb(long id) {
		setID(id);
	}
}
