package obvatia.bl.pwb;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class ResidentialRent extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ResidentialRent() {
	}

	public ResidentialRent(long id) {
		setID(id);
	}
}
