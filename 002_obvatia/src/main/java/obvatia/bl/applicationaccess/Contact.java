package obvatia.bl.applicationaccess;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class Contact extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public Contact() {
	}

	public Contact(long id) {
		setID(id);
	}
}
