package obvatia.bl.applicationaccess;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class ContactCategory extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ContactCategory() {
	}

	public ContactCategory(long id) {
		setID(id);
	}
}
