package obvatia.bl.pwb;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class ClientInvoiceCategoryCharge extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ClientInvoiceCategoryCharge() {
	}

	public ClientInvoiceCategoryCharge(long id) {
		setID(id);
	}
}
