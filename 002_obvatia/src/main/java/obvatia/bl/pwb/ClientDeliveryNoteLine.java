package obvatia.bl.pwb;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class ClientDeliveryNoteLine extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ClientDeliveryNoteLine() {
	}

	public ClientDeliveryNoteLine(long id) {
		setID(id);
	}
}
