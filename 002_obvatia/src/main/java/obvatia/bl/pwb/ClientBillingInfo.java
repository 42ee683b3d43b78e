package obvatia.bl.pwb;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class ClientBillingInfo extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ClientBillingInfo() {
	}

	public ClientBillingInfo(long id) {
		setID(id);
	}
}
