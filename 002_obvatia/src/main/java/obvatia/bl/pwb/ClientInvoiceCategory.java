package obvatia.bl.pwb;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class ClientInvoiceCategory extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ClientInvoiceCategory() {
	}

	public ClientInvoiceCategory(long id) {
		setID(id);
	}
}
