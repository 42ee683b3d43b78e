package obvatia.bl.pwb;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class ClientDeliveryNote extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ClientDeliveryNote() {
	}

	public ClientDeliveryNote(long id) {
		setID(id);
	}
}
