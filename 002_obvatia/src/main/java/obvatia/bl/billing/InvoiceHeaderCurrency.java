package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class InvoiceHeaderCurrency extends PersistentObject {


	public InvoiceHeaderCurrency() {
		this(-1L);
	}

	public InvoiceHeaderCurrency(long id) {
		super(id);
	}


}
