/*
 * Holds the type number of an invoice appendix on top of PersistentObject; the no-argument
 * constructor passes -1L as the id.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class InvoiceAppendix extends PersistentObject {

	private int invoiceAppendixType;

	public InvoiceAppendix() {
		this(-1L);
	}

	public InvoiceAppendix(long id) {
		super(id);
	}

	public int getInvoiceAppendixType() {
		return invoiceAppendixType;
	}

	public void setInvoiceAppendixType(int invoiceAppendixType) {
		this.invoiceAppendixType = invoiceAppendixType;
	}


}
