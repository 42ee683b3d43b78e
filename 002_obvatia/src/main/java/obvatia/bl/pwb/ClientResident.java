package obvatia.bl.pwb;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class ClientResident extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ClientResident() {
	}

	public ClientResident(long id) {
		setID(id);
	}
}
