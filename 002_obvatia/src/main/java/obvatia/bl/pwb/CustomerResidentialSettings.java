package obvatia.bl.pwb;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class CustomerResidentialSettings extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public CustomerResidentialSettings() {
	}

	public CustomerResidentialSettings(long id) {
		setID(id);
	}
}
