package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class CustomerInvoiceAppendix extends PersistentObject {


	public CustomerInvoiceAppendix() {
		this(-1L);
	}

	public CustomerInvoiceAppendix(long id) {
		super(id);
	}


}
