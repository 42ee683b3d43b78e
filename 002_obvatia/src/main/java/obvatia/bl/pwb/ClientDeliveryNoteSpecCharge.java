package obvatia.bl.pwb;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class ClientDeliveryNoteSpecCharge extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ClientDeliveryNoteSpecCharge() {
	}

	public ClientDeliveryNoteSpecCharge(long id) {
		setID(id);
	}
}
