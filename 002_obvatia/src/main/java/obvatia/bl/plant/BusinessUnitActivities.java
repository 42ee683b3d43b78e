package obvatia.bl.plant;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class BusinessUnitActivities extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public BusinessUnitActivities() {
	}

	public BusinessUnitActivities(long id) {
		setID(id);
	}
}
