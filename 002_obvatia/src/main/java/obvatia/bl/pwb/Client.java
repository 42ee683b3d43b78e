package obvatia.bl.pwb;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class Client extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public Client() {
	}

	public Client(long id) {
		setID(id);
	}
}
