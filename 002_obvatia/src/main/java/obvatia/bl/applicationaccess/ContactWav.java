package obvatia.bl.applicationaccess;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class ContactWav extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ContactWav() {
	}

	public ContactWav(long id) {
		setID(id);
	}
}
