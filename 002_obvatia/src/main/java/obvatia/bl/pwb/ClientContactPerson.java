package obvatia.bl.pwb;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class ClientContactPerson extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ClientContactPerson() {
	}

	public ClientContactPerson(long id) {
		setID(id);
	}
}
