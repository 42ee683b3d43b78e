package obvatia.bl.pwb;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class UniqueResidentialItem extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public UniqueResidentialItem() {
	}

	public UniqueResidentialItem(long id) {
		setID(id);
	}
}
